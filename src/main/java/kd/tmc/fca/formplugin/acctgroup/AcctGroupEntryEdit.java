/*
 * Manages one account-group form that holds bank-account rows in a combined grid ("entrys") and in
 * three split grids ("tbl_in", "tbl_out", "tbl_inout") for accounts of type IN, OUT and INOUT.
 * Before binding, dataReplay fills the inner accounts and, in "income_twoline" mode, copies each
 * combined row into the split grid that matches its account type. On save, entryDeal does the
 * reverse and rebuilds "entrys" from the three split grids. registerListener builds the F7 lookup
 * filters from the header currency, company and bank account, and propertyChanged clears and
 * re-enables a row's dependent fields when its account changes. Batch fill runs as showForm →
 * closedCallBack → batchFillEntry, and the IS_AUTO_ADD_ROW page-cache flag lets afterAddRow skip
 * one programmatically added row.
 */
package kd.tmc.fca.formplugin.acctgroup;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.constant.FcaBizConstant;
import kd.tmc.fca.common.enums.FcaOperNameEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;

/**
 * 分录设置动态表单插件
 * 1.银行账户查询时屏蔽当前账户、虚拟账户
 * 2.银行账户、币种或公司为空时禁用分录
 * 3.内部账户和自动划拨受银行账户动态控制
 */
public class AcctGroupEntryEdit extends AbstractBasePlugIn {
    /**
     * 页面缓存标识：分录行由程序自动添加，afterAddRow 跳过一次可编辑性设置
     */
    public static final String IS_AUTO_ADD_ROW = "isautoaddrow";
    /**
     * Custom-parameter key under which showForm passes the action id ("filldoorentry",
     * "incometabap", "expendtabap" or "inouttabap") to the batch input form.
     */
    public static final String CHOOSE_WHICHENTRY = "CHOOSE_WHICHENTRY";
    /**
     * Substring that closedCallBack looks for in the returned field name to map it to the grid's
     * transfer-strategy field; it is checked before AUTOUP and AUTODOWN.
     */
    public static final String STRATEGY = "strategy";
    /**
     * Substring that marks the returned field as the auto transfer-up field; closedCallBack only
     * tests it when STRATEGY did not match.
     */
    public static final String AUTOUP = "autoup";
    /**
     * Substring that marks the returned field as the auto transfer-down field; it is tested last,
     * so a name matching none of the three is passed to batchFillEntry unchanged.
     */
    public static final String AUTODOWN = "autodown";
    /**
     * batchFillEntry treats any target field whose name contains this substring as an
     * auto-transfer field, casts the batch content to DynamicObject and reads its opername.
     */
    public static final String AUTO = "auto";

    /**
     * Registers every lookup filter once, when the form opens. The account, strategy and company
     * values read here are fixed into the filters, so later header edits do not change them until
     * the form is opened again.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 银行账户，币种，财务组织过滤
        DynamicObject bankacct = (DynamicObject) this.getModel().getValue("accountbank");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        // The row grids are usable only when currency, company and header bank account are all
        // set; otherwise the else branch disables all four grids and only the use-org lookups are
        // registered.
        if(EmptyUtil.isNoEmpty(currency) && EmptyUtil.isNoEmpty(company) && !EmptyUtil.isEmpty(bankacct)){
            // Companies that own the enabled bank accounts the user is authorized for.
            // getAuthAcctList returns one row per account, so distinct() collapses repeated
            // companies before the list feeds both the account and the inner-account queries.
            List<Object> acctcompanyIdList = getAuthAcctList().stream().map(o -> o.get("company")).distinct().collect(Collectors.toList());
            this.getView().setEnable(true, "entrys");
            this.getView().setEnable(true, "tbl_in");
            this.getView().setEnable(true, "tbl_out");
            this.getView().setEnable(true, "tbl_inout");
            // Both primary keys are cast straight to Long, so the code expects Long ids for the
            // currency and the bank account.
            Long currId = (Long) currency.getPkValue();
            Long nowacctId = (Long) bankacct.getPkValue();
            // Ids of the accounts of those companies whose currency list includes the header
            // currency; see acctCurrency for how the match is made.
            List<Long> acctId = acctCurrency(acctcompanyIdList,currId);
            // Base filter for every row account lookup: an authorized company, a matching
            // currency, not the header account itself, normal status, and not virtual ("isvirtual"
            // = "0").
            QFilter accountFilter = new QFilter("company", "in",acctcompanyIdList).and("id", "in", acctId).and("id", "!=",nowacctId).
                    and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue()).and("isvirtual","=","0");

            //账户
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct",
                    evt -> {
                        // The lookup list receives isclearcorefilter=true on every open, before
                        // this filter is returned.
                        evt.getFormShowParameter().setCustomParam("isclearcorefilter", "true");
                        return accountFilter;
                    });
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_in",
                    evt -> {
                        evt.getFormShowParameter().setCustomParam("isclearcorefilter", "true");
                        // copy() keeps the shared accountFilter unchanged. The per-type accttype
                        // condition goes only on the copy, so the IN, OUT and INOUT lookups never
                        // add conditions to each other or pile them up over repeated opens.
                        return accountFilter.copy().and(new QFilter("accttype", "in", new String[]{AcctTypeEnum.IN.getValue()}));
                    });
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_out",
                    evt -> {
                        evt.getFormShowParameter().setCustomParam("isclearcorefilter", "true");
                        return accountFilter.copy().and(new QFilter("accttype", "in", new String[]{AcctTypeEnum.OUT.getValue()}));
                    });
            TmcViewInputHelper.addF7Filter(this.getView(), "bankacct_inout",
                    evt -> {
                        evt.getFormShowParameter().setCustomParam("isclearcorefilter", "true");
                        return accountFilter.copy().and(new QFilter("accttype", "in", new String[]{AcctTypeEnum.INOUT.getValue()}));
                    });
            //策略
            QFilter strategyFilter = new QFilter("currency", "=", currency.getLong("id")).and("enable", "=", BaseEnableEnum.ENABLE.getValue());
            // All four strategy lookups return the same strategyFilter object (same currency as
            // the header and enabled). It can be shared without copy() because nothing is added to
            // it.
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy",
                    evt -> strategyFilter);
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_in",
                    evt -> strategyFilter);
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_out",
                    evt -> strategyFilter);
            TmcViewInputHelper.addF7Filter(this.getView(), "transtrategy_inout",
                    evt -> strategyFilter);
            //自动划拨 划入、划出分别控制
            QFilter autoTransUpFilter = new QFilter("type", "=", FcaTransTypeEnum.TRANSUP.getValue())
                    .and("enable", "=", BaseEnableEnum.ENABLE.getValue());
            // Base filters for enabled auto-transfer settings of type TRANSUP or TRANSDOWN. Each
            // lookup below copies one because it may add an opername condition.
            QFilter autoTransDownFilter = new QFilter("type", "=", FcaTransTypeEnum.TRANSDOWN.getValue())
                    .and("enable", "=", BaseEnableEnum.ENABLE.getValue());

            // The row's account is read when the lookup opens. An empty account shows a
            // notification but the lookup is not cancelled, and the unrestricted copy is still
            // returned. An account without issetbankinterface hides the settings whose opername is
            // DOSUBMITBEI.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransup",
                    evt -> {
                        QFilter filter = autoTransUpFilter.copy();
                        DynamicObject accountbank = (DynamicObject) this.getModel().getValue("bankacct");
                        if (EmptyUtil.isEmpty(accountbank)) {
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        } else {
                            boolean issetbankinterface = accountbank.getBoolean("issetbankinterface");
                            if (!issetbankinterface) {
                                // The return value of and() is ignored here, so the condition is
                                // added to the copied filter in place; that is why the copy is
                                // taken first.
                                filter.and(new QFilter("opername", "!=", FcaOperNameEnum.DOSUBMITBEI.getValue()));
                            }
                        }
                        return filter;
                    });
            // Transfer-down counterpart of the autotransup lookup for the combined grid, with the
            // same empty-account and bank-interface rules.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown",
                    evt -> {
                        QFilter filter = autoTransDownFilter.copy();
                        DynamicObject accountbank = (DynamicObject) this.getModel().getValue("bankacct");
                        if (EmptyUtil.isEmpty(accountbank)) {
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        } else {
                            boolean issetbankinterface = accountbank.getBoolean("issetbankinterface");
                            if (!issetbankinterface) {
                                filter.and(new QFilter("opername", "!=", FcaOperNameEnum.DOSUBMITBEI.getValue()));
                            }
                        }
                        return filter;
                    });
            // Same rule for the IN grid, keyed on that row's bankacct_in. The IN grid only offers
            // a transfer-up lookup.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransup_in",
                    evt -> {
                        QFilter filter = autoTransUpFilter.copy();
                        DynamicObject accountBankIn = (DynamicObject) this.getModel().getValue("bankacct_in");
                        if (EmptyUtil.isEmpty(accountBankIn)) {
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        } else {
                            boolean issetbankinterface = accountBankIn.getBoolean("issetbankinterface");
                            if (!issetbankinterface) {
                                filter.and(new QFilter("opername", "!=", FcaOperNameEnum.DOSUBMITBEI.getValue()));
                            }
                        }
                        return filter;
                    });
            // Same rule for the OUT grid, keyed on bankacct_out. The OUT grid only offers a
            // transfer-down lookup.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown_out",
                    evt -> {
                        QFilter filter = autoTransDownFilter.copy();
                        DynamicObject accountBankOut = (DynamicObject) this.getModel().getValue("bankacct_out");
                        if (EmptyUtil.isEmpty(accountBankOut)) {
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        } else {
                            boolean issetbankinterface = accountBankOut.getBoolean("issetbankinterface");
                            if (!issetbankinterface) {
                                filter.and(new QFilter("opername", "!=", FcaOperNameEnum.DOSUBMITBEI.getValue()));
                            }
                        }
                        return filter;
                    });
            // Same rule for the INOUT transfer-down lookup. It tests the account with == null
            // instead of EmptyUtil.isEmpty.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransdown_inout",
                    evt -> {
                        QFilter filter = autoTransDownFilter.copy();
                        DynamicObject accountBankInout = (DynamicObject) this.getModel().getValue("bankacct_inout");
                        if (accountBankInout == null) {
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        } else {
                            boolean issetbankinterface = accountBankInout.getBoolean("issetbankinterface");
                            if (!issetbankinterface) {
                                filter.and(new QFilter("opername", "!=", FcaOperNameEnum.DOSUBMITBEI.getValue()));
                            }
                        }
                        return filter;
                    });
            // Same rule for the INOUT transfer-up lookup, also keyed on bankacct_inout.
            TmcViewInputHelper.addF7Filter(this.getView(), "autotransup_inout",
                    evt -> {
                        QFilter filter = autoTransUpFilter.copy();
                        DynamicObject accountBankInout = (DynamicObject) this.getModel().getValue("bankacct_inout");
                        if (EmptyUtil.isEmpty(accountBankInout)) {
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        } else {
                            boolean issetbankinterface = accountBankInout.getBoolean("issetbankinterface");
                            if (!issetbankinterface) {
                                filter.and(new QFilter("opername", "!=", FcaOperNameEnum.DOSUBMITBEI.getValue()));
                            }
                        }
                        return filter;
                    });
            // Read once at registration, so it is the account of whichever "entrys" row is current
            // while the listener is being set up.
            DynamicObject sonBankAcct = (DynamicObject) this.getModel().getValue("bankacct");
            // 内部账户：同财务组织、同币种
            List<Long> innerId = innerCurrency(acctcompanyIdList,currId);
            // Inner accounts must belong to the header company's finance organization and be in
            // the currency-matched id list.
            QFilter innerFilter = new QFilter("finorg.org", "=", company.getPkValue())
                    .and(new QFilter("id", "in", innerId));
            int entryson = this.getModel().getEntryCurrentRowIndex("entrys");
            // The combined-grid inner-account lookup is registered only when the current row
            // already has an account. Its filter is also narrowed to that account's company, taken
            // once here.
            if (!EmptyUtil.isEmpty(sonBankAcct)) {
                this.getView().setEnable(true, entryson, "inneracct");
                DynamicObject companySon = (DynamicObject) sonBankAcct.get("company");
                QFilter innerFilterDoor = innerFilter.and("company", "=", companySon.getLong("id"));
                TmcViewInputHelper.addF7Filter(this.getView(), "inneracct",
                        evt -> innerFilterDoor);
            }
            // Unlike the auto-transfer lookups, the split-grid inner-account lookups cancel the
            // open when the row has no account. Otherwise each builds a fresh filter from the
            // header company, the innerId list and the company of the row's own account.
            TmcViewInputHelper.addF7Filter(this.getView(), "inneracct_in",
                    evt -> {
                        DynamicObject bankAcctIn = (DynamicObject) this.getModel().getValue("bankacct_in");
                        if(bankAcctIn == null){
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                            evt.setCancel(true);
                            return null;
                        }else {
                            DynamicObject companySon = (DynamicObject) bankAcctIn.get("company");
                            return new QFilter("finorg.org", "=", company.getPkValue())
                                    .and(new QFilter("id", "in", innerId)).and("company", "=", companySon.getLong("id"));
                        }
                    });
            // OUT-grid version of the same rule, keyed on bankacct_out.
            TmcViewInputHelper.addF7Filter(this.getView(), "inneracct_out",
                    evt -> {
                        DynamicObject bankAcctOut = (DynamicObject) this.getModel().getValue("bankacct_out");
                        if(bankAcctOut == null){
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                            evt.setCancel(true);
                            return null;
                        }else {
                            DynamicObject companySon = (DynamicObject) bankAcctOut.get("company");
                            return new QFilter("finorg.org", "=", company.getPkValue())
                                    .and(new QFilter("id", "in", innerId)).and("company", "=", companySon.getLong("id"));
                        }
                    });
            // INOUT-grid version of the same rule, keyed on bankacct_inout.
            TmcViewInputHelper.addF7Filter(this.getView(), "inneracct_inout",
                    evt -> {
                        DynamicObject bankAcctInOut = (DynamicObject) this.getModel().getValue("bankacct_inout");
                        if(bankAcctInOut == null){
                            this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                            evt.setCancel(true);
                            return null;
                        }else {
                            DynamicObject companySon = (DynamicObject) bankAcctInOut.get("company");
                            return new QFilter("finorg.org", "=", company.getPkValue())
                                    .and(new QFilter("id", "in", innerId)).and("company", "=", companySon.getLong("id"));
                        }
                    });
        }else {
            // Without currency, company and header account none of the row grids can be edited.
            this.getView().setEnable(false,"entrys");
            this.getView().setEnable(false,"tbl_in");
            this.getView().setEnable(false,"tbl_out");
            this.getView().setEnable(false,"tbl_inout");
        }

        //业务单据所属单位过滤
        TmcViewInputHelper.addF7Filter(this.getView(), "e_useorg",
                evt -> {
                    // The use-org lookups are always registered. They allow a single selection and
                    // read the account of the row being edited through evt.getRow().
                    final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                    showParameter.setMultiSelect(false);
                    DynamicObject bankAcct = (DynamicObject) getModel().getValue("bankacct", evt.getRow());
                    if(bankAcct == null){
                        this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        evt.setCancel(true);
                        return null;
                    }
                    // Only organizations listed in the account's use-org table are offered; the
                    // open is cancelled when the row has no account.
                    return new QFilter("id","in",getUserAuthorityOrgIds(bankAcct.getLong("id")));
                });
        TmcViewInputHelper.addF7Filter(this.getView(), "e_useorg_in",
                evt -> {
                    final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                    showParameter.setMultiSelect(false);
                    DynamicObject bankAcct = (DynamicObject) getModel().getValue("bankacct_in", evt.getRow());
                    if(bankAcct == null){
                        this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        evt.setCancel(true);
                        return null;
                    }
                    return new QFilter("id","in",getUserAuthorityOrgIds(bankAcct.getLong("id")));
                });
        TmcViewInputHelper.addF7Filter(this.getView(), "e_useorg_out",
                evt -> {
                    final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                    showParameter.setMultiSelect(false);
                    DynamicObject bankAcct = (DynamicObject) getModel().getValue("bankacct_out", evt.getRow());
                    if(bankAcct == null){
                        this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        evt.setCancel(true);
                        return null;
                    }
                    return new QFilter("id","in",getUserAuthorityOrgIds(bankAcct.getLong("id")));
                });
        TmcViewInputHelper.addF7Filter(this.getView(), "e_useorg_inout",
                evt -> {
                    final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                    showParameter.setMultiSelect(false);
                    DynamicObject bankAcct = (DynamicObject) getModel().getValue("bankacct_inout", evt.getRow());
                    if(bankAcct == null){
                        this.getView().showErrorNotification(new FcaBizConstant().getChooseAcctFirst());
                        evt.setCancel(true);
                        return null;
                    }
                    return new QFilter("id","in",getUserAuthorityOrgIds(bankAcct.getLong("id")));
                });
    }

    /**
     * Reacts to a row account change in any of the four grids. It clears the fields chosen under
     * the old account, sets their editability and defaults the use org to the account's company.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // 变更后新值
        Object newValue = changeData[0].getNewValue();
        // 变更前旧值
        Object oldValue = changeData[0].getOldValue();
        // This is a reference comparison. It returns early when both values are the same object,
        // including both null; equal but distinct objects still go through the switch.
        if (newValue == oldValue) {
            return;
        }
        DynamicObject acctBanksDoor;
        int rowIndexDoor;
        DynamicObject sonBankAcctIn;
        DynamicObject sonBankAcctOut;
        DynamicObject sonBankAcctInout;
        int rowIndexIn;
        int rowIndexOut;
        int rowIndexInout;
        switch (fieldKey) {
            // Strategy, inner account and both transfer fields are cleared, because they were
            // picked through filters that depended on the previous account.
            case "bankacct":
                // 取到变更后的值
                acctBanksDoor = (DynamicObject) e.getChangeSet()[0].getNewValue();
                rowIndexDoor = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy", null, rowIndexDoor);
                this.getModel().setValue("inneracct", null, rowIndexDoor);
                this.getModel().setValue("autotransup", null, rowIndexDoor);
                this.getModel().setValue("autotransdown", null, rowIndexDoor);
                // 根据账户设置划拨及内部账户的可编辑性
                setEnableAutotransAndInner(acctBanksDoor, rowIndexDoor, "door");
                // 填充业务单据所属单位
                if(acctBanksDoor != null){
                    this.getModel().setValue("e_useorg",acctBanksDoor.getDynamicObject("company"),rowIndexDoor);
                }else {
                    this.getModel().setValue("e_useorg",null,rowIndexDoor);
                }
                // Only the combined grid refreshes the inner accounts after an account change; the
                // split-grid cases do not call this helper.
                AcctGroupRelInnerAcctHelper.fillInnerAccounts(this.getModel());
                break;
            // The IN grid clears only the transfer-up field; the OUT grid clears only
            // transfer-down, and the INOUT grid clears both.
            case "bankacct_in":
                // 取到变更后的值
                sonBankAcctIn = (DynamicObject) e.getChangeSet()[0].getNewValue();
                rowIndexIn = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy_in", null, rowIndexIn);
                this.getModel().setValue("inneracct_in", null, rowIndexIn);
                this.getModel().setValue("autotransup_in", null, rowIndexIn);
                // 根据账户设置划拨及内部账户的可编辑性
                setEnableAutotransAndInner(sonBankAcctIn, rowIndexIn, "in");
                if(sonBankAcctIn != null){
                    this.getModel().setValue("e_useorg_in",sonBankAcctIn.getDynamicObject("company"),rowIndexIn);
                }else {
                    this.getModel().setValue("e_useorg_in",null,rowIndexIn);
                }
                break;
            case "bankacct_out":
                // 取到变更后的值
                sonBankAcctOut = (DynamicObject) e.getChangeSet()[0].getNewValue();
                rowIndexOut = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy_out", null, rowIndexOut);
                this.getModel().setValue("inneracct_out", null, rowIndexOut);
                this.getModel().setValue("autotransdown_out", null, rowIndexOut);
                // 根据账户设置划拨及内部账户的可编辑性
                setEnableAutotransAndInner(sonBankAcctOut, rowIndexOut, "out");
                if(sonBankAcctOut != null){
                    this.getModel().setValue("e_useorg_out",sonBankAcctOut.getDynamicObject("company"),rowIndexOut);
                }else {
                    this.getModel().setValue("e_useorg_out",null,rowIndexOut);
                }
                break;
            case "bankacct_inout":
                // 取到变更后的值
                sonBankAcctInout = (DynamicObject) e.getChangeSet()[0].getNewValue();
                rowIndexInout = e.getChangeSet()[0].getRowIndex();
                this.getModel().setValue("transtrategy_inout", null, rowIndexInout);
                this.getModel().setValue("inneracct_inout", null, rowIndexInout);
                this.getModel().setValue("autotransdown_inout", null, rowIndexInout);
                this.getModel().setValue("autotransup_inout", null, rowIndexInout);
                // 根据账户设置划拨及内部账户的可编辑性
                setEnableAutotransAndInner(sonBankAcctInout, rowIndexInout, "inout");
                if(sonBankAcctInout != null){
                    this.getModel().setValue("e_useorg_inout",sonBankAcctInout.getDynamicObject("company"),rowIndexInout);
                }else {
                    this.getModel().setValue("e_useorg_inout",null,rowIndexInout);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Intercepts the batch-fill operations, checks the rows and opens the batch form instead of
     * letting the operation run. Before a save it calls entryDeal, which in two-line mode rebuilds
     * the combined grid from the split grids.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        EntryGrid doorEntrys = this.getControl("entrys");
        EntryGrid incomeEntrys = this.getControl("tbl_in");
        EntryGrid expendEntrys = this.getControl("tbl_out");
        EntryGrid inoutEntries = this.getControl("tbl_inout");
        DynamicObjectCollection doorDatas = this.getModel().getEntryEntity("entrys");
        DynamicObjectCollection incomeDatas = this.getModel().getEntryEntity("tbl_in");
        DynamicObjectCollection expendDatas = this.getModel().getEntryEntity("tbl_out");
        DynamicObjectCollection inoutDatas = this.getModel().getEntryEntity("tbl_inout");
        // 币种传入批量填充表单
        Object currPkValue = null;
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if(EmptyUtil.isNoEmpty(currency)){
            currPkValue = currency.getPkValue();
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        Tab tab = this.getView().getControl("sonaccttabap");
        switch(operateKey){
            // Every row of the grid must have an account. On the first empty one a two-second tip
            // is shown and the method returns without cancelling args.
            case "filldoorentry":
                for (DynamicObject doorData : doorDatas) {
                    DynamicObject entrbankacct = (DynamicObject) doorData.get("bankacct");
                    if (EmptyUtil.isEmpty(entrbankacct)) {
                        this.getView().showTipNotification(new FcaBizConstant().getIfacctnullcannotdo(), 2000);
                        return;
                    }
                }
                // 校验当前是否选择了多行，如果没选择则提示用户
                int[] selectDoorRows = doorEntrys.getSelectRows();
                if (selectDoorRows.length == 0) {
                    this.getView().showErrorNotification(new FcaBizConstant().getChoosemoreData());
                    return;
                }
                // 显示批量填充表单
                this.showForm("fca_batch_input","filldoorentry",currPkValue);
                args.setCancel(true);
                break;
            // One operation key serves all three split grids. The current page of the
            // "sonaccttabap" tab picks the grid, and the tab key becomes the callback action id;
            // any other tab does nothing.
            case "fillentry":
                if("incometabap".equals(tab.getCurrentTab())){
                    for (DynamicObject incomeData : incomeDatas) {
                        DynamicObject entrbankacct = (DynamicObject) incomeData.get("bankacct_in");
                        if (EmptyUtil.isEmpty(entrbankacct)) {
                            this.getView().showTipNotification(new FcaBizConstant().getIfacctnullcannotdo(), 2000);
                            return;
                        }
                    }
                    // 校验当前是否选择了多行，如果没选择则提示用户
                    int[] selectInRows = incomeEntrys.getSelectRows();
                    if (selectInRows.length == 0) {
                        this.getView().showErrorNotification(new FcaBizConstant().getChoosemoreData());
                        return;
                    }
                    // 显示批量填充表单
                    this.showForm("fca_batch_input","incometabap",currPkValue);
                    args.setCancel(true);
                }else if("expendtabap".equals(tab.getCurrentTab())){
                    for (DynamicObject expendData : expendDatas) {
                        DynamicObject entrbankacct = (DynamicObject) expendData.get("bankacct_out");
                        if (EmptyUtil.isEmpty(entrbankacct)) {
                            this.getView().showTipNotification(new FcaBizConstant().getIfacctnullcannotdo(), 2000);
                            return;
                        }
                    }
                    // 校验当前是否选择了多行，如果没选择则提示用户
                    int[] selectOutRows = expendEntrys.getSelectRows();
                    if (selectOutRows.length == 0) {
                        this.getView().showErrorNotification(new FcaBizConstant().getChoosemoreData());
                        return;
                    }
                    // 显示批量填充表单
                    this.showForm("fca_batch_input","expendtabap",currPkValue);
                    args.setCancel(true);
                }else if("inouttabap".equals(tab.getCurrentTab())){
                    for (DynamicObject inoutData : inoutDatas) {
                        DynamicObject entrbankacct = (DynamicObject) inoutData.get("bankacct_inout");
                        if (EmptyUtil.isEmpty(entrbankacct)) {
                            this.getView().showTipNotification(new FcaBizConstant().getIfacctnullcannotdo(), 2000);
                            return;
                        }
                    }
                    // 校验当前是否选择了多行，如果没选择则提示用户
                    int[] selectOutRows = inoutEntries.getSelectRows();
                    if (selectOutRows.length == 0) {
                        this.getView().showErrorNotification(new FcaBizConstant().getChoosemoreData());
                        return;
                    }
                    // 显示批量填充表单
                    this.showForm("fca_batch_input","inouttabap",currPkValue);
                    args.setCancel(true);
                }
                break;
            // Merges the split grids back into "entrys" before the save goes on, so the combined
            // grid holds the saved data.
            case "save":
                entryDeal();
                break;
            default:
                break;
        }
    }

    /**
     * Runs dataReplay before the data is bound, so the split grids already hold their rows when
     * the view is drawn.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 在此处处理页面的数据
        dataReplay();
    }

    /**
     * A row added by the user starts with its transfer and inner-account fields disabled;
     * setEnableAutotransAndInner enables them once an account is chosen.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        // The flag is consumed by exactly one row. dataReplay sets it again before each
        // createNewEntryRow; three IN rows replayed mean three puts, each removed by one
        // afterAddRow, so replayed rows keep their fields as they are.
        if (getPageCache().getAll().containsKey(IS_AUTO_ADD_ROW)) {
            getPageCache().remove(IS_AUTO_ADD_ROW);
            return;
        }
        if ("entrys".equals(entryName)) {
            DynamicObjectCollection entry = this.getModel().getEntryEntity("entrys");
            int length = entry.size();
            // The new row is taken to be the last one, index size-1; for a grid that now has 4
            // rows, row 3 is disabled.
            if (length > 0) {
                this.getView().setEnable(false, length - 1, "autotransup", "autotransdown", "inneracct");
            }
        }
        if ("tbl_in".equals(entryName)) {
            DynamicObjectCollection entryIn = this.getModel().getEntryEntity("tbl_in");
            int length = entryIn.size();
            if (length > 0) {
                this.getView().setEnable(false, length - 1,"autotransup_in","inneracct_in");
            }
        }
        if ("tbl_out".equals(entryName)) {
            DynamicObjectCollection entryOut = this.getModel().getEntryEntity("tbl_out");
            int length = entryOut.size();
            if (length > 0) {
                this.getView().setEnable(false, length - 1,"autotransdown_out","inneracct_out");
            }
        }
        if ("tbl_inout".equals(entryName)) {
            DynamicObjectCollection entryInout = this.getModel().getEntryEntity("tbl_inout");
            int length = entryInout.size();
            if (length > 0) {
                this.getView().setEnable(false, length - 1,"autotransdown_inout","autotransup_inout","inneracct_inout");
            }
        }
    }

    /**
     * Matches the action id set in showForm, maps the generic field name from the batch form to
     * that grid's own field name, and hands the rest to batchFillEntry.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.equals(actionId, "filldoorentry")) {
            // The batch form returns a HashMap with whichchoose ("selectedrows" or another value
            // meaning all rows), the field name and the chosen value. A null or empty map does
            // nothing.
            HashMap returnData = (HashMap)closedCallBackEvent.getReturnData();
            if(EmptyUtil.isNoEmpty(returnData)) {
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String)returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct";
                // STRATEGY is tested first, then AUTOUP, then AUTODOWN. A name that contains none
                // of them is written to the grid under its original name.
                if (EmptyUtil.isNoEmpty(returnbatchfield)) {
                    if (returnbatchfield.contains(STRATEGY)) {
                        returnbatchfield = "transtrategy";
                    } else if (returnbatchfield.contains(AUTOUP)) {
                        returnbatchfield = "autotransup";
                    } else if (returnbatchfield.contains(AUTODOWN)) {
                        returnbatchfield = "autotransdown";
                    }
                    batchFillEntry("entrys", whichchoose, returnbatchfield, returnBatchContent,acctBankField);
                }

            }
        }else if(StringUtils.equals(actionId, "incometabap")){
            HashMap returnData = (HashMap)closedCallBackEvent.getReturnData();
            if(EmptyUtil.isNoEmpty(returnData)) {
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String)returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct_in";
                if(EmptyUtil.isNoEmpty(returnbatchfield)){
                    if(returnbatchfield.contains(STRATEGY)){
                        returnbatchfield = "transtrategy_in";
                    }else if(returnbatchfield.contains(AUTOUP)){
                        returnbatchfield = "autotransup_in";
                    }else if(returnbatchfield.contains(AUTODOWN)){
                        returnbatchfield = "autotransdown_in";
                    }
                    batchFillEntry("tbl_in", whichchoose,returnbatchfield,returnBatchContent,acctBankField);
                }

            }
        }else if(StringUtils.equals(actionId, "expendtabap")){
            HashMap returnData = (HashMap)closedCallBackEvent.getReturnData();
            if(EmptyUtil.isNoEmpty(returnData)) {
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String)returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct_out";
                if(EmptyUtil.isNoEmpty(returnbatchfield)){
                    if(returnbatchfield.contains(STRATEGY)){
                        returnbatchfield = "transtrategy_out";
                    }else if(returnbatchfield.contains(AUTOUP)){
                        returnbatchfield = "autotransup_out";
                    }else if(returnbatchfield.contains(AUTODOWN)){
                        returnbatchfield = "autotransdown_out";
                    }
                    batchFillEntry("tbl_out", whichchoose,returnbatchfield,returnBatchContent,acctBankField);
                }

            }
        }else if(StringUtils.equals(actionId, "inouttabap")){
            HashMap returnData = (HashMap)closedCallBackEvent.getReturnData();
            if(EmptyUtil.isNoEmpty(returnData)) {
                Object whichchoose = returnData.get("whichchoose");
                String returnbatchfield = (String)returnData.get("returnbatchfield");
                Object returnBatchContent = returnData.get("returnBatchContent");
                String acctBankField = "bankacct_inout";
                if(EmptyUtil.isNoEmpty(returnbatchfield)){
                    if(returnbatchfield.contains(STRATEGY)){
                        returnbatchfield = "transtrategy_inout";
                    }else if(returnbatchfield.contains(AUTOUP)){
                        returnbatchfield = "autotransup_inout";
                    }else if(returnbatchfield.contains(AUTODOWN)){
                        returnbatchfield = "autotransdown_inout";
                    }
                    batchFillEntry("tbl_inout", whichchoose,returnbatchfield,returnBatchContent,acctBankField);
                }

            }
        }
    }

    /**
     * 根据账户是否为空设置划拨及内部账户的可编辑性
     *
     * @param newValue 账户 newValue
     * @param selectRow 行索引
     * @param type 分录类型
     */
    private void setEnableAutotransAndInner(DynamicObject newValue, int selectRow, String type) {
        // The fields become editable exactly when the account is non-empty, so clearing the
        // account locks them again on that row.
        this.setEnableAutoTransAndInnerDetail(!EmptyUtil.isEmpty(newValue), selectRow, type);
    }

    /**
     * 设置划拨规则与内部账户的可编辑性
     *
     * @param isEnable 是否可用
     * @param selectRow 行索引
     * @param type 分录类型
     */
    private void setEnableAutoTransAndInnerDetail(boolean isEnable, int selectRow, String type) {
        // The form's managemode decides which field set is touched. In "portal_acct" mode the
        // combined grid's fields are always used whatever type is passed; otherwise type picks a
        // split grid, and "door" matches nothing.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String managemode = dataEntity.getString("managemode");
        if("portal_acct".equals(managemode)){
            this.getView().setEnable(isEnable, selectRow, "autotransup", "autotransdown", "inneracct");
        }else if("in".equalsIgnoreCase(type)){
            this.getView().setEnable(isEnable, selectRow, "autotransup_in","inneracct_in");
        }else if("out".equalsIgnoreCase(type)){
            this.getView().setEnable(isEnable, selectRow, "autotransdown_out","inneracct_out");
        }else if("inout".equalsIgnoreCase(type)){
            this.getView().setEnable(isEnable, selectRow, "autotransdown_inout","autotransup_inout","inneracct_inout");
        }
    }

    /**
     * Loads each account of the given companies with its multi-valued currency field, collects the
     * "fbasedataid.id" of every currency entry and keeps the account's primary key when currId is
     * among them. For example, account A has currencies [1, 2], account B has [3], currId is 2,
     * and the result is [A]. No matching account gives an empty list.
     */
    private List<Long> acctCurrency(List<Object> companyIdList,Long currId){
        //对比是否包含一个币种
        List<Long> acctCurrId = new ArrayList<>();
        //取卡片对应的币种
        Map<Object, DynamicObject> acctmaps = BusinessDataServiceHelper.loadFromCache("bd_accountbanks",
                "currency",
                new QFilter[]{new QFilter("company", "in",companyIdList)});
        if(!CollectionUtils.isEmpty(acctmaps)) {
            for (Map.Entry<Object, DynamicObject> acct : acctmaps.entrySet()) {
                DynamicObject value = acct.getValue();
                DynamicObjectCollection currys = (DynamicObjectCollection) value.get("currency");
                List<Long> currIdList = new ArrayList<>();
                for (DynamicObject curr : currys) {
                    currIdList.add(curr.getLong("fbasedataid.id"));
                }
                // contains() compares boxed Longs with equals, so equal values match even when
                // they are different Long objects.
                if (currIdList.contains(currId)) {
                    acctCurrId.add((Long) value.getPkValue());
                }
            }
        }
        return acctCurrId;
    }

    /**
     * Same matching as acctCurrency but over ifm_inneracct. It returns the inner-account ids of
     * the given companies whose currency list contains currId.
     */
    private List<Long> innerCurrency(List<Object> companyIdList,Long currId){
        List<Long> innerCurrId = new ArrayList<>();
        Map<Object, DynamicObject> innerMap = BusinessDataServiceHelper.loadFromCache("ifm_inneracct",
                "currency", new QFilter[]{new QFilter("company", "in",companyIdList)});
        if(!CollectionUtils.isEmpty(innerMap)) {
            for (Map.Entry<Object, DynamicObject> inner : innerMap.entrySet()) {
                DynamicObject value = inner.getValue();
                DynamicObjectCollection currys = (DynamicObjectCollection) value.get("currency");
                List<Long> currIdList = new ArrayList<>();
                for (DynamicObject curr : currys) {
                    currIdList.add(curr.getLong("fbasedataid.id"));
                }
                if (currIdList.contains(currId)) {
                    innerCurrId.add((Long) value.getPkValue());
                }
            }
        }
        return innerCurrId;
    }

    /**
     * 获取条件内有权限的银行账户中的组织
     * */
    private List<DynamicObject> getAuthAcctList() {
        // The current app id scopes the permission lookup to the app this form was opened from.
        String appId = this.getView().getFormShowParameter().getAppId();
        // Authorized bank organization ids for the current user, app and this form's entity name;
        // the last argument is a fixed string passed through unchanged.
        List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(
                RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        //公司
        QFilter companyIdFilter = new QFilter("company", "in", authOrgList);
        //启用状态
        QFilter enableFilter = new QFilter("enable", "=", true);
        // Returns one row per enabled account, holding only its company, so a company with several
        // accounts appears several times.
        return QueryServiceHelper.query("bd_accountbanks", "company", new QFilter[]{companyIdFilter, enableFilter});
    }

    /**
     * 获得账户对应的使用组织权限拓展
     * @param accountBankId : 账户id
     */
    private Set<Long> getUserAuthorityOrgIds(Long accountBankId){
        //获得账户对应的使用组织权限拓展
        final String sql = "select fuseorgid from t_bd_accountbanks_u where fdataid= ?";
        // The bd_accountbanks metadata supplies the DB route key, so the raw SQL runs against that
        // entity's database.
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType("bd_accountbanks");
        // Collects every fuseorgid into a set, so repeated org ids collapse. An account with no
        // use-org rows gives an empty set and therefore an "id in" filter with no values.
        ResultSetHandler<Set<Long>> action = rs -> {
            Set<Long> useOrgIds = new HashSet<>(10);
            while (rs.next()) {
                useOrgIds.add(rs.getLong("fuseorgid"));
            }
            return useOrgIds;
        };
        // The account id is bound as a parameter to the single "?" placeholder.
        return DB.query(DBRoute.of(dt.getDBRouteKey()), sql, new Object[]{accountBankId}, action);
    }

    /**
     * callBackBtn is used twice, as the CHOOSE_WHICHENTRY parameter and as the close-callback
     * action id, so closedCallBack can tell which grid to fill. currPkValue may be null when no
     * currency is set.
     */
    public void showForm(String formId, String callBackBtn, Object currPkValue) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        fsp.getCustomParams().put(CHOOSE_WHICHENTRY, callBackBtn);
        fsp.getCustomParams().put("currPkValue", currPkValue);
        CloseCallBack callBack = new CloseCallBack(this,callBackBtn);
        fsp.setCloseCallBack(callBack);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(fsp);
    }

    /**
     * Only in "income_twoline" mode: deletes all combined rows and rebuilds them from the IN, OUT
     * and INOUT grids in that order. Each rebuilt row keeps the seq of its source grid, so tbl_in
     * seqs 1, 2 and tbl_out seq 1 become combined rows with seqs 1, 2, 1.
     */
    private void entryDeal(){
        if("income_twoline".equals(this.getModel().getValue("managemode"))){
            DynamicObjectCollection incomeEntrys = this.getModel().getEntryEntity("tbl_in");
            DynamicObjectCollection expendEntrys = this.getModel().getEntryEntity("tbl_out");
            DynamicObjectCollection inoutEntries = this.getModel().getEntryEntity("tbl_inout");
            // 删除总账号中存在的数据
            this.getModel().deleteEntryData("entrys");
            // The rows are built in one TableValueSetter and created together inside
            // beginInit/endInit. endInit must be called once after batchCreateNewEntryRow, and
            // updateView then redraws the rebuilt grid.
            this.getModel().beginInit();
            TableValueSetter vs = new TableValueSetter();
            // The field order added here must match the value order of every addRow array below.
            vs.addField("seq");
            vs.addField("bankacct");
            vs.addField("transtrategy");
            vs.addField("autotransup");
            vs.addField("autotransdown");
            vs.addField("inneracct");
            vs.addField("e_useorg");
            for(DynamicObject incomeEntry:incomeEntrys){
                // Base-data fields are passed as ids (".id") and not as objects; empty references
                // give null in the matching position.
                vs.addRow(new Object[]{incomeEntry.get("seq"),incomeEntry.get("bankacct_in.id"),incomeEntry.get("transtrategy_in.id"),
                        incomeEntry.get("autotransup_in.id"),incomeEntry.get("autotransdown_in.id"),incomeEntry.get("inneracct_in.id"),
                        incomeEntry.get("e_useorg_in.id")});
            }
            for(DynamicObject expendEntry:expendEntrys){
                vs.addRow(new Object[]{expendEntry.get("seq"),expendEntry.get("bankacct_out.id"),expendEntry.get("transtrategy_out.id"),
                        expendEntry.get("autotransup_out.id"),expendEntry.get("autotransdown_out.id"),expendEntry.get("inneracct_out.id"),
                        expendEntry.get("e_useorg_out.id")});
            }
            for(DynamicObject inoutEntry:inoutEntries){
                vs.addRow(new Object[]{inoutEntry.get("seq"),inoutEntry.get("bankacct_inout.id"),inoutEntry.get("transtrategy_inout.id"),
                        inoutEntry.get("autotransup_inout.id"),inoutEntry.get("autotransdown_inout.id"),inoutEntry.get("inneracct_inout.id"),
                        inoutEntry.get("e_useorg_inout.id")});
            }
            // batchCreateNewEntryRow is reached through the AbstractFormDataModel cast, so the
            // model is expected to be that type.
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.batchCreateNewEntryRow("entrys", vs);
            model.endInit();                             // 最后调用一次
            this.getView().updateView("entrys");
        }
    }

    /**
     * Inner accounts are always refreshed. In "income_twoline" mode the split grids are then
     * emptied and rebuilt from "entrys", each row going to the grid matching its account's
     * accttype.
     */
    private void dataReplay(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String managemode = dataEntity.getString("managemode");
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entrys");
        //初始化内部银行账户
        AcctGroupRelInnerAcctHelper.fillInnerAccounts(this.getModel());
        if("income_twoline".equals(managemode)){
            // 删除分录中已有的数据
            this.getModel().deleteEntryData("tbl_in");
            this.getModel().deleteEntryData("tbl_out");
            this.getModel().deleteEntryData("tbl_inout");
            // Rows with no account, or with an account type other than IN, OUT or INOUT, are not
            // copied to any split grid.
            for(DynamicObject entry:entrys){
                DynamicObject entrbankacct = entry.getDynamicObject("bankacct");
                DynamicObject transtrategy = entry.getDynamicObject("transtrategy");
                DynamicObject autotransup = entry.getDynamicObject("autotransup");
                DynamicObject autotransdown = entry.getDynamicObject("autotransdown");
                DynamicObject entrinnacct = entry.getDynamicObject("inneracct");
                DynamicObject useOrg = entry.getDynamicObject("e_useorg");
                String accttype = null;
                if(entrbankacct != null){
                    accttype = entrbankacct.getString("accttype");
                }
                // Comparing the enum value with equals(accttype) keeps a null accttype from
                // throwing; it simply matches no branch.
                if(AcctTypeEnum.IN.getValue().equals(accttype)){
                    DynamicObjectCollection incomeEntrys = this.getModel().getEntryEntity("tbl_in");
                    // The flag is set before each row is created so that afterAddRow leaves that
                    // row's fields editable.
                    this.getPageCache().put(IS_AUTO_ADD_ROW,"true");
                    // The values are written straight onto the row object at the returned index,
                    // not through getModel().setValue, so propertyChanged does not run and the
                    // copied strategy, transfer and inner-account values are not cleared.
                    int newEntryRow = this.getModel().createNewEntryRow("tbl_in");
                    incomeEntrys.get(newEntryRow).set("bankacct_in",entrbankacct);
                    incomeEntrys.get(newEntryRow).set("transtrategy_in",transtrategy);
                    incomeEntrys.get(newEntryRow).set("autotransup_in",autotransup);
                    incomeEntrys.get(newEntryRow).set("autotransdown_in",autotransdown);
                    incomeEntrys.get(newEntryRow).set("inneracct_in",entrinnacct);
                    incomeEntrys.get(newEntryRow).set("e_useorg_in",useOrg);
                }else if(AcctTypeEnum.OUT.getValue().equals(accttype)){
                    // OUT branch: the same flag-then-create order; the collection is read after
                    // the row is created.
                    this.getPageCache().put(IS_AUTO_ADD_ROW,"true");
                    int newEntryRow = this.getModel().createNewEntryRow("tbl_out");
                    DynamicObjectCollection expendEntrys = this.getModel().getEntryEntity("tbl_out");
                    expendEntrys.get(newEntryRow).set("bankacct_out",entrbankacct);
                    expendEntrys.get(newEntryRow).set("transtrategy_out",transtrategy);
                    expendEntrys.get(newEntryRow).set("autotransup_out",autotransup);
                    expendEntrys.get(newEntryRow).set("autotransdown_out",autotransdown);
                    expendEntrys.get(newEntryRow).set("inneracct_out",entrinnacct);
                    expendEntrys.get(newEntryRow).set("e_useorg_out",useOrg);
                }else if(AcctTypeEnum.INOUT.getValue().equals(accttype)){
                    // INOUT branch: the same pattern, copying all six values into the "_inout"
                    // fields.
                    this.getPageCache().put(IS_AUTO_ADD_ROW,"true");
                    int newEntryRow = this.getModel().createNewEntryRow("tbl_inout");
                    DynamicObjectCollection inoutEntries = this.getModel().getEntryEntity("tbl_inout");
                    inoutEntries.get(newEntryRow).set("bankacct_inout",entrbankacct);
                    inoutEntries.get(newEntryRow).set("transtrategy_inout",transtrategy);
                    inoutEntries.get(newEntryRow).set("autotransup_inout",autotransup);
                    inoutEntries.get(newEntryRow).set("autotransdown_inout",autotransdown);
                    inoutEntries.get(newEntryRow).set("autotransup_inout",autotransup);
                    inoutEntries.get(newEntryRow).set("inneracct_inout",entrinnacct);
                    inoutEntries.get(newEntryRow).set("e_useorg_inout",useOrg);
                }
            }
        }
    }

    /**
     * 批量填充分录
     *
     * @param anyentry 分录
     * @param whichchoose 选中行还是全部行
     * @param returnbatchfield 返回字段
     * @param returnBatchContent 返回值
     * @param acctBankField 银行账户字段
     */
    private void batchFillEntry(String anyentry, Object whichchoose,String returnbatchfield,Object returnBatchContent,String acctBankField) {
        // The grid control gives the selected indexes, and the model collection gives the row
        // objects written to.
        EntryGrid entrys = this.getControl(anyentry);
        DynamicObjectCollection chooseEntrys = this.getModel().getEntryEntity(anyentry);
        String opername = "";
        int opRows = 0;
        // Only auto-transfer fields carry a DynamicObject with opername. For any other field
        // opername stays "" and every row is written without the bank-interface check.
        if(returnbatchfield.contains(AUTO)){
            opername = ((DynamicObject)returnBatchContent).getString("opername");
        }
        List<Integer> failRowDetail = new ArrayList<>();
        // "selectedrows" writes only the selected indexes; any other whichchoose value writes
        // every row of the grid.
        if ("selectedrows".equals(whichchoose)) {
            int[] selectRows = entrys.getSelectRows();
            opRows =  selectRows.length;
            for (int i = 0; i < selectRows.length; ++i) {
                // 判断操作名称是不是提交银企，若不是则直接放行，若是则判断账户是否维护银企直联，有则直接强行更新，没有则不予更新
                if(FcaOperNameEnum.DOSUBMITBEI.getValue().equals(opername)){
                    // 校验账户是否维护了银企直联接口参数
                    if(chooseEntrys.get(selectRows[i]).getDynamicObject(acctBankField).getBoolean("issetbankinterface")){
                        chooseEntrys.get(selectRows[i]).set(returnbatchfield,returnBatchContent);
                    }else {
                        failRowDetail.add(selectRows[i]);
                    }
                }else {
                    chooseEntrys.get(selectRows[i]).set(returnbatchfield,returnBatchContent);
                }
            }
        } else {
            for (int i = 0; i < chooseEntrys.size(); ++i) {
                // opRows is set inside the loop, so an empty grid leaves it at 0 and the summary
                // reports 0 rows.
                opRows = chooseEntrys.size();
                if(FcaOperNameEnum.DOSUBMITBEI.getValue().equals(opername)){
                    if(chooseEntrys.get(i).getDynamicObject(acctBankField).getBoolean("issetbankinterface")){
                        chooseEntrys.get(i).set(returnbatchfield,returnBatchContent);
                    }else {
                        failRowDetail.add(i);
                    }
                }else {
                    chooseEntrys.get(i).set(returnbatchfield,returnBatchContent);
                }
            }
        }
        StringBuilder sbt = new StringBuilder();
        StringBuilder sbc = new StringBuilder();
        // Summary of the counts. For example, 5 selected rows with 2 failures give
        // "共操作分录5行，成功3行，失败2行。".
        String total =String.format(ResManager.loadKDString("共操作分录%1$d行，成功%2$d行，失败%3$d行。", "AcctGroupEdit_0", "tmc-fca-formplugin", new Object[0]),opRows,opRows - failRowDetail.size(),failRowDetail.size());
        sbt.append(total);
        if(failRowDetail.size() > 0){
            for(int i=0;i<failRowDetail.size();i++){
                int failrow = failRowDetail.get(i);
                // failrow+1 turns the 0-based index into the row number shown to the user; index 0
                // is reported as row 1.
                String content = String.format(ResManager.loadKDString("第%d行设置失败。子账户必须开通银企，才能选择“执行操作”为提交银企的自动划拨设置。", "AcctGroupEdit_1", "tmc-fca-formplugin", new Object[0]),failrow+1);
                sbc.append(content);
                // Failure lines are joined with "</br>" and no separator follows the last one.
                if(i != failRowDetail.size() - 1){
                    sbc.append("</br>");
                }
            }
            // Failures open the modal result form; with no failures a two-second success
            // notification is shown instead. Both paths refresh the grid, because the values were
            // set directly on the row objects.
            this.batchInputTip(sbt.toString(),sbc.toString());
            this.getView().updateView(anyentry);
        }else {
            this.getView().showSuccessNotification(sbt.toString(),2000);
            this.getView().updateView(anyentry);
        }
    }

    /**
     * Opens the bos_operationresult form as a modal without a title bar, passing the summary as
     * title and the detail, prefixed by a div whose style wraps long text, as errorMsg.
     */
    void batchInputTip(String title,String content){
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        parameters.setCustomParam("title", title);
        StringBuilder buf = new StringBuilder();
        buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
        parameters.setCustomParam("errorMsg", buf.append(content));
        this.getView().showForm(parameters);
    }

}
