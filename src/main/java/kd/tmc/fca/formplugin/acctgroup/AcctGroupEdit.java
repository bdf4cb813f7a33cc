/*
 * Drives the edit form of an account group by chaining three lookups: the fund organization
 * narrows the bank accounts offered, and the chosen account narrows the currencies offered. A
 * filled company, account or currency is never replaced directly. The new and previous primary
 * keys are parked in the page cache under the action's key, and a yes/no confirmation is shown.
 * confirmCallBack then either commits the new key and empties all detail grids, or writes the old
 * key back. Changing the management mode uses the same confirm path, keeps acctctlmode in step and
 * swaps which advanced-control panel is visible. Field changes cascade through propertyChanged:
 * clearing the company empties the account, which empties the currency, which clears the grids.
 */
package kd.tmc.fca.formplugin.acctgroup;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.constant.FcaBizConstant;
import kd.tmc.fca.common.enums.FcaAcctControlModelEnum;
import kd.tmc.fca.common.enums.LinkSubOrgBillScopeEnum;

public class AcctGroupEdit extends AbstractBasePlugIn implements RowClickEventListener {
    /**
     * Serves three roles: the close-callback id of the company lookup, the confirm-dialog callback
     * id, and the page-cache key holding the newly picked company primary key. The matching _OLD
     * key holds the primary key being replaced.
     */
    public static final String CHANGE_COMPANY_CALLBACK = "CHANGE_COMPANY_CALLBACK";
    public static final String CHANGE_COMPANY_CALLBACK_OLD = "CHANGE_COMPANY_CALLBACK_OLD ";

    /**
     * Same triple role as the company key, but for the bank account field. The _OLD key caches the
     * account being replaced.
     */
    public static final String CHANGE_ACCOUNT_BANK_CALLBACK = "CHANGE_ACCOUNTBANK_CALLBACK";
    public static final String CHANGE_ACCOUNT_BANK_CALLBACK_OLD = "CHANGE_ACCOUNTBANK_CALLBACK_OLD";
    /**
     * Same triple role for the currency field. The _OLD key caches the currency being replaced.
     */
    public static final String CHANGE_CURRENCY_CALLBACK = "CHANGE_CURRENCY_CALLBACK";
    public static final String CHANGE_CURRENCY_CALLBACK_OLD = "CHANGE_CURRENCY_CALLBACK_OLD";
    /**
     * Callback id of the confirmation shown after the management mode changes. It has no
     * page-cache entry, because the declined path works out the previous mode from the current
     * one.
     */
    public static final String CONFIRM_CLEAN_CALLBACK = "CONFIRM_CLEAN_CALLBACK";
    private static final Log LOGGER = LogFactory.getLog(AcctGroupEdit.class);


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Header values are read once here, when the listeners are registered, and the lambdas
        // below test these captured references.
        DynamicObject bankacct = (DynamicObject) this.getModel().getValue("accountbank");
        DynamicObject currency = ( DynamicObject) getModel().getValue("currency");
        DynamicObject company = (DynamicObject) getModel().getValue("company");
        //设置资金组织过滤
        TmcViewInputHelper.addF7Filter(this.getView(), "company", evt -> {
            // A close callback is attached only when a company is already set, so closedCallBack
            // handles replacements but not a first selection.
            if (EmptyUtil.isNoEmpty(company)) {
                FormShowParameter sp = evt.getFormShowParameter();
                sp.setCloseCallBack(new CloseCallBack(this, CHANGE_COMPANY_CALLBACK));
            }
            // Offers only companies that own at least one enabled bank account among the user's
            // authorized organizations. distinct() collapses a company that owns several accounts
            // into one id.
            List<Object> acctcompanyIdList = getAuthAcctList().stream().map(o -> o.get("company")).distinct().collect(Collectors.toList());

            return new QFilter("id", "in", acctcompanyIdList);
        });
        BasedataEdit companyF7 = (BasedataEdit) getView().getControl("company");
        companyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            // An unset company compares against an empty key, so any pick counts as a change. For
            // example, with current pk 100, picking 200 caches 200 and 100 and asks for
            // confirmation, while re-picking 100 does nothing.
            String pk = company != null ? company.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            LOGGER.info("isChange:{},returnData:{},pk:{}", isChange, returnData, pk);
            if (isChange) {
                getPageCache().put(CHANGE_COMPANY_CALLBACK, returnData.toString());
                getPageCache().put(CHANGE_COMPANY_CALLBACK_OLD, pk);
                showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
            }

        });


        //设置账户过滤

        TmcViewInputHelper.addF7Filter(this.getView(), "accountbank", evt -> {
            // Accounts are filtered by company, so until a company exists the lookup is cancelled
            // with a tip instead of opened.
            if(company == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择资金组织。", "AcctGroupEdit_0", "tmc-fca-common", new Object[0]));
                evt.setCancel(true);
                return null;
            }
            if (EmptyUtil.isNoEmpty(bankacct)) {
                FormShowParameter sp = evt.getFormShowParameter();
                sp.setCloseCallBack(new CloseCallBack(this, CHANGE_ACCOUNT_BANK_CALLBACK));
            }
            // Restricts the choice to accounts of the chosen company that are in normal status and
            // not virtual.
            return new QFilter("company", "=", company.getLong("id")).and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue()).and("isvirtual", "=", "0");
        });
        BasedataEdit accountBankF7 = (BasedataEdit) getView().getControl("accountbank");
        accountBankF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            // Mirrors the company listener: a differing key is cached with the current one and
            // confirmation is requested before anything is cleared.
            String pk = bankacct != null ? bankacct.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            if (isChange) {
                getPageCache().put(CHANGE_ACCOUNT_BANK_CALLBACK, returnData.toString());
                getPageCache().put(CHANGE_ACCOUNT_BANK_CALLBACK_OLD, pk);
                showChangeConfirmDialog(CHANGE_ACCOUNT_BANK_CALLBACK);
            }

        });


        TmcViewInputHelper.addF7Filter(this.getView(), "currency", evt -> {
            // Currencies come from the account, so the lookup is refused until an account is
            // chosen.
            if(bankacct == null) {
                this.getView().showTipNotification(new FcaBizConstant().getChooseAcctFirst());
                evt.setCancel(true);
                return null;
            }
            if (currency != null) {
                FormShowParameter sp = evt.getFormShowParameter();
                sp.setCloseCallBack(new CloseCallBack(this, CHANGE_CURRENCY_CALLBACK));
            }
            // The account's currency field is a multi-select collection whose elements carry the
            // currency id in fbasedataid.id. Only currencies the account holds can therefore be
            // picked.
            DynamicObjectCollection currencies = (DynamicObjectCollection)bankacct.get("currency");
            List<Long> currencyId = new ArrayList<>(currencies.size());
            for(DynamicObject curr : currencies) {
                currencyId.add(curr.getLong("fbasedataid.id"));
            }
            return new QFilter("id", "in", currencyId);
        });
        BasedataEdit currencyF7 = (BasedataEdit) getView().getControl("currency");
        // Mirrors the company and account listeners for the currency field.
        currencyF7.addAfterF7SelectListener(afterF7SelectEvent -> {
            Object returnData = afterF7SelectEvent.getInputValue();
            String pk = currency != null ? currency.getPkValue().toString() : "";
            boolean isChange = returnData != null && !Objects.equals(returnData.toString(), pk);
            if (isChange) {
                getPageCache().put(CHANGE_CURRENCY_CALLBACK, returnData.toString());
                getPageCache().put(CHANGE_CURRENCY_CALLBACK_OLD, pk);
                showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
            }

        });



        Tab tab = getControl("sonaccttabap");
        // Keeps the row add/delete buttons aligned with whichever detail tab becomes visible.
        tab.addTabSelectListener(tabSelectEvent -> {
            String tabKey = tabSelectEvent.getTabKey();
            setButtonVisible(tabKey);
        });




    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 有两次afterCreateNewData，需要过滤掉一次
        if (getPageCache().get("isFirst") == null) {
            // The flag lives in the page cache, so it survives the repeated call. This one-time
            // initialisation runs only on the first pass, while the sub-org scope default below is
            // reapplied every time.
            getPageCache().put("isFirst", "true");

            //初始化赋值
            getModel().setValue("enable", null);
            //初始化托管控制模式
            clearEntry();
            // Derives acctctlmode from whatever management mode the new record starts with.
            setAcctControlModel();
        }
        setSubOrgBillScope();

    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change row is examined. The equality check is by reference, so an
        // unchanged null or the very same object returns early.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        if (newValue == oldValue){
            return;
        }
        DynamicObject company = ( DynamicObject) getModel().getValue("company");
        switch (fieldKey) {
            case "managemode":
                setAcctControlModel();
                // The mode switch is provisional: confirming clears the detail grids, while
                // declining reverts managemode in confirmCallBack.
                this.getView().showConfirm(new FcaBizConstant().getTipForclean(), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_CLEAN_CALLBACK, this));
                break;
            case "company":
                // Clearing the company also clears the account. The account's own change event
                // then clears the currency and, through that, the grids.
                if (newValue == null) {
                    // 资金组织变化，清空账户
                    getModel().setValue("accountbank", null);
                }
                break;
            case "currency":
                if(newValue == null){
                    //币种清空了，一般而言账户也清空了，清空单据体
                    clearEntry();
                }
                break;
            case "accountbank":
                DynamicObject accountBanks = (DynamicObject) newValue;
                if (accountBanks != null) {
                    DynamicObjectCollection currencies = (DynamicObjectCollection)accountBanks.get("currency");
                    if (EmptyUtil.isEmpty(company)) {
                        // Choosing an account while no company is set backfills the account's
                        // owning company.
                        getModel().setValue("company", accountBanks.getDynamicObject("company").getPkValue());
                    }
                    // A single-currency account sets that currency directly. Otherwise the
                    // account's defaultcurrency is used; for example, an account holding two
                    // currencies takes its default.
                    if (currencies.size() == 1) {
                        getModel().setValue("currency", currencies.get(0).get("fbasedataid.id"));
                    } else {
                        getModel().setValue("currency", accountBanks.get("defaultcurrency"));
                    }
                } else {
                    // A cleared account clears the currency, whose change event then empties the
                    // detail grids.
                    getModel().setValue("currency", null);
                }

                break;
            case "linksuborgbill":
                setSubOrgBillScope();
                break;
            default:
                break;
        }

    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After a save, the whole view is refreshed from the model.
        if (StringUtils.equals("save", args.getOperateKey())) {
            this.getView().updateView();
        }
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object value = getModel().getValue("managemode");
        // portal_acct shows the advconap panel and every other mode shows advconapinout.
        if("portal_acct".equals(value)){
            getView().setVisible(true, "advconap");
            getView().setVisible(false, "advconapinout");
        }else{
            getView().setVisible(false, "advconap");
            getView().setVisible(true, "advconapinout");
        }

    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        SplitContainer control = getControl("splitcontainerap");
        // The right panel of the split container always starts hidden.
        control.hidePanel(SplitDirection.right, true);

        // New records hide print, enable and modifier. Records opened for editing show them and
        // lock the number.
        if ("ADDNEW".equals(getView().getFormShowParameter().getStatus().toString())) {
            getView().setVisible(false, "bar_print");
            getView().setVisible(false, "enable");
            getView().setVisible(false, "modifier");
        }
        if ("EDIT".equals(getView().getFormShowParameter().getStatus().toString())) {
            getView().setVisible(true, "bar_print");
            getView().setVisible(true, "enable");
            getView().setVisible(true, "modifier");
            // 编辑时，编号不允许修改
            getView().setEnable(false, "number");
        }
        Tab tab = getControl("sonaccttabap");
        // Tab-select events fire only on switching, so the buttons are also set here for the tab
        // that is current on load.
        String tabKey = tab.getCurrentTab();
        setButtonVisible(tabKey);


        // Writing mode would mark the form as modified, so the dirty flag is reset straight after.
        // An untouched form then does not count as changed.
        this.getModel().setValue("mode", "1");
        this.getModel().setDataChanged(false);

        // 设置关联下级组织范围的下拉项
        MulComboEdit linkSubOrgScope = (MulComboEdit) getView().getControl("linksuborgbillscope");
        // The scope options are rebuilt from the enum on every bind. SUB_INNER_ACCOUNT is listed
        // but disabled, so it cannot be selected.
        List<ComboItem> comboItems = new ArrayList<>(2);
        for (LinkSubOrgBillScopeEnum value : LinkSubOrgBillScopeEnum.values()) {
            ComboItem item = new ComboItem(new LocaleString(value.getName()), value.name());
            // 内部户不能给下级组织分配
            if (value == LinkSubOrgBillScopeEnum.SUB_INNER_ACCOUNT) {
                item.setDisable(true);
            }
            comboItems.add(item);
        }
        linkSubOrgScope.setComboItems(comboItems);

    }



@Override
public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    super.closedCallBack(closedCallBackEvent);
    // Reached only for lookups opened while their field already held a value. Each branch reads
    // the primary key of the first selected row, caches new and old keys, and asks for
    // confirmation, like the after-select listeners.
    String actionId = closedCallBackEvent.getActionId();
   
    if (StringUtils.equals(actionId, CHANGE_ACCOUNT_BANK_CALLBACK)) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        DynamicObject bank_acct = (DynamicObject) getModel().getValue("accountbank");
        if (EmptyUtil.isNoEmpty(returnData)) {
            ListSelectedRow selectedRow = returnData.get(0);
            Object pk = selectedRow.getPrimaryKeyValue();
            String pkOld = bank_acct != null ? bank_acct.getPkValue().toString() : "";
            // Re-selecting the current key leaves the whole method at once, so nothing is cached
            // and no dialog appears.
            if (pk.toString().equals(pkOld)) {
                return;
            }
            getPageCache().put(CHANGE_ACCOUNT_BANK_CALLBACK, pk.toString());
            getPageCache().put(CHANGE_ACCOUNT_BANK_CALLBACK_OLD, pkOld);
            showChangeConfirmDialog(CHANGE_ACCOUNT_BANK_CALLBACK);
        }
    }

    if (StringUtils.equals(actionId, CHANGE_CURRENCY_CALLBACK)) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        DynamicObject currency = ( DynamicObject) getModel().getValue("currency");
        if (EmptyUtil.isNoEmpty(returnData)) {
            ListSelectedRow selectedRow = returnData.get(0);
            Object pk = selectedRow.getPrimaryKeyValue();
            String pkOld = currency != null ? currency.getPkValue().toString() : "";
            if (pk.toString().equals(pkOld)) {
                return;
            }
            getPageCache().put(CHANGE_CURRENCY_CALLBACK, pk.toString());
            getPageCache().put(CHANGE_CURRENCY_CALLBACK_OLD, pkOld);
            showChangeConfirmDialog(CHANGE_CURRENCY_CALLBACK);
        }
    }

    if (StringUtils.equals(actionId, CHANGE_COMPANY_CALLBACK)) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        DynamicObject company = (DynamicObject) getModel().getValue("company");
        if (EmptyUtil.isNoEmpty(returnData)) {
            ListSelectedRow selectedRow = returnData.get(0);
            Object pk = selectedRow.getPrimaryKeyValue();
            String pkOld = company != null ? company.getPkValue().toString() : "";
            if (pk.toString().equals(pkOld)) {
                return;
            }
            getPageCache().put(CHANGE_COMPANY_CALLBACK, pk.toString());
            getPageCache().put(CHANGE_COMPANY_CALLBACK_OLD, pkOld);
            showChangeConfirmDialog(CHANGE_COMPANY_CALLBACK);
        }
    }


}

@Override
public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    // The callback id is the key given to showChangeConfirmDialog, or CONFIRM_CLEAN_CALLBACK. It
    // selects both the branch and the page-cache entries to read.
    String callBackId = messageBoxClosedEvent.getCallBackId();
    // Yes commits the cached new key and empties the grids. Any other result, including closing
    // the dialog, writes back the cached old key.
    if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
        if(callBackId.equals(CHANGE_COMPANY_CALLBACK)){
            String pk = getPageCache().get(CHANGE_COMPANY_CALLBACK);
            LOGGER.info("pk:{}", pk);
            // The cache entries are removed once read, so a later change starts from a clean
            // state.
            getPageCache().remove(CHANGE_COMPANY_CALLBACK);
            getPageCache().remove(CHANGE_COMPANY_CALLBACK_OLD);
            this.getModel().setValue("company", pk);
            // A new company invalidates both the account and the currency, so both are cleared
            // along with the grids.
            this.getModel().setValue("accountbank",null);
            this.getModel().setValue("currency", null);
            //清空分录
            clearEntry();

        }
        if(callBackId.equals(CHANGE_ACCOUNT_BANK_CALLBACK)){
            String pk = getPageCache().get(CHANGE_ACCOUNT_BANK_CALLBACK);
            getPageCache().remove(CHANGE_ACCOUNT_BANK_CALLBACK);
            getPageCache().remove(CHANGE_ACCOUNT_BANK_CALLBACK_OLD);
            // Setting the account fires propertyChanged, which also fills in the currency from the
            // newly chosen account.
            this.getModel().setValue("accountbank", pk);
            //清空分录
            clearEntry();

        }
        if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)) {
            String pk = getPageCache().get(CHANGE_CURRENCY_CALLBACK);
            getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
            getPageCache().remove(CHANGE_CURRENCY_CALLBACK_OLD);
            this.getModel().setValue("currency", pk);
            //清空分录
            clearEntry();
        }
        if (callBackId.equals(CONFIRM_CLEAN_CALLBACK)) {
            Object value = getModel().getValue("managemode");
            // Here income_twoline shows advconapinout and any other mode shows advconap, matching
            // beforeBindData.
            if("income_twoline".equals(value)){
                getView().setVisible(false, "advconap");
                getView().setVisible(true, "advconapinout");
            }else{
                getView().setVisible(true, "advconap");
                getView().setVisible(false, "advconapinout");
            }
            //清空分录
            clearEntry();
        }

    }else{
        if(callBackId.equals(CHANGE_COMPANY_CALLBACK)){
            // Writes back the company key cached before the pick, then drops both cache entries.
            String pk = getPageCache().get(CHANGE_COMPANY_CALLBACK_OLD);
            LOGGER.info("pk:{}", pk);
            this.getModel().setValue("company", pk);
            getPageCache().remove(CHANGE_COMPANY_CALLBACK);
            getPageCache().remove(CHANGE_COMPANY_CALLBACK_OLD);
        }
        if(callBackId.equals(CHANGE_ACCOUNT_BANK_CALLBACK)){
            String pk = getPageCache().get(CHANGE_ACCOUNT_BANK_CALLBACK_OLD);
            // Restoring the old account fires propertyChanged again, which resets the currency
            // from that account.
            this.getModel().setValue("accountbank", pk);
            getPageCache().remove(CHANGE_ACCOUNT_BANK_CALLBACK);
            getPageCache().remove(CHANGE_ACCOUNT_BANK_CALLBACK_OLD);
        }
        if (callBackId.equals(CHANGE_CURRENCY_CALLBACK)) {
            getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
            String pk = getPageCache().get(CHANGE_CURRENCY_CALLBACK_OLD);
            this.getModel().setValue("currency", pk);
            getPageCache().remove(CHANGE_CURRENCY_CALLBACK);
            getPageCache().remove(CHANGE_CURRENCY_CALLBACK_OLD);


        }
        if (callBackId.equals(CONFIRM_CLEAN_CALLBACK)) {
            Object value = getModel().getValue("managemode");
            // beginInit stops these setValue calls from firing propertyChanged, so reverting the
            // mode does not ask the clean question again. The previous mode is taken as the other
            // of the two known modes, and updateView pushes the restored value to the screen.
            getModel().beginInit();
            if("income_twoline".equals(value)){
                this.getModel().setValue("managemode", "portal_acct");
                setAcctControlModel();
                getView().setVisible(true, "advconap");
                getView().setVisible(false, "advconapinout");
            }else{
                this.getModel().setValue("managemode", "income_twoline");
                setAcctControlModel();
                getView().setVisible(false, "advconap");
                getView().setVisible(true, "advconapinout");
            }
            getModel().endInit();
            getView().updateView("managemode");

        }
    }

}
    /**
     * Maps managemode onto acctctlmode. portal_acct gives PORTAL_ACCT, and every other value, null
     * included, gives INCOME_TWOLINE. The field is then refreshed on screen.
     */
    void setAcctControlModel(){
        Object value = this.getModel().getValue("managemode");
        if("portal_acct".equals(value)){
            getModel().setValue("acctctlmode", FcaAcctControlModelEnum.PORTAL_ACCT.getValue());
        }else{
            getModel().setValue("acctctlmode",FcaAcctControlModelEnum.INCOME_TWOLINE.getValue());
        }
        this.getView().updateView("acctctlmode");
    }
    /**
     * The key doubles as the callback id, so confirmCallBack can route the answer and find the
     * primary keys cached under the same name.
     */
    private void showChangeConfirmDialog(String key) {
        ConfirmCallBackListener listener = new ConfirmCallBackListener(key, this);
        this.getView().showConfirm(new FcaBizConstant().getTipForupdate(), MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
    }

    /**
     * Empties all four detail grids. Their rows depend on the header values, so this runs whenever
     * the company, account, currency or management mode is changed and confirmed, when the
     * currency is cleared, and on a new record.
     */
    private void clearEntry(){
        this.getModel().deleteEntryData("entrys");
        this.getModel().deleteEntryData("tbl_in");
        this.getModel().deleteEntryData("tbl_out");
        this.getModel().deleteEntryData("tbl_inout");
    }

    /**
     * Shows only the add/delete pair of the given tab and hides the other two pairs. An
     * unrecognised tab key leaves visibility unchanged.
     */
    void setButtonVisible(String tabKey){
        if ("incometabap".equals(tabKey)) {
            this.getView().setVisible(true, "newentry_in", "deleteentry_in");
            this.getView().setVisible(false, "newentry_out", "deleteentry_out", "newentry_inout", "deleteentry_inout");
        }else if("expendtabap".equals(tabKey)){
            this.getView().setVisible(true, "newentry_out", "deleteentry_out");
            this.getView().setVisible(false, "newentry_in", "deleteentry_in", "newentry_inout", "deleteentry_inout");
        }else if("inouttabap".equals(tabKey)){
            this.getView().setVisible(true, "newentry_inout", "deleteentry_inout");
            this.getView().setVisible(false, "newentry_in", "deleteentry_in", "newentry_out", "deleteentry_out");
        }
    }

    /**
     * Fetches the bank organizations the current user is authorized for under this app, this
     * form's entity and a fixed permission item id. It then returns the company of every enabled
     * bank account belonging to them, one row per account.
     */
    private List<DynamicObject> getAuthAcctList() {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
                appId,  this.getModel().getDataEntityType().getName(), "47150e89000000ac");

        QFilter companyIdFilter = new QFilter("company", "in", authOrgList);
        QFilter enableFilter = new QFilter("enable", "=", true);
        return QueryServiceHelper.query("bd_accountbanks", "company", new QFilter[]{companyIdFilter, enableFilter});

    }

    /**
     * Turning the link switch on fills the scope with the enum's combined default only when the
     * scope is empty, so a scope the user already chose is kept. Turning the switch off, or
     * leaving it unset, clears the scope.
     */
    private void setSubOrgBillScope() {
        // 关联下级组织开关开启时设置默认范围，关闭时置空
        Object subOrgBill = getModel().getValue("linksuborgbill");
        if (EmptyUtil.isNoEmpty(subOrgBill) && Boolean.parseBoolean(subOrgBill.toString())) {
            Object subOrgScope = getModel().getValue("linksuborgbillscope");
            if (EmptyUtil.isEmpty(subOrgScope)) {
                getModel().setValue("linksuborgbillscope", LinkSubOrgBillScopeEnum.getMultiValue());
            }
        } else {
            getModel().setValue("linksuborgbillscope", null);
        }
    }


}
