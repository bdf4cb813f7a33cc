/*
 * Fills the balance columns of a transfer bill's "entrys" grid and checks row deletion against
 * linked bank transfer bills. For each row it finds the inner account that matches the row's
 * sub-account, use org, the header company and the header currency, then shows current and usable
 * balances for the sub-account and for the inner bank account. When the bill loads, afterBindData
 * finds the inner accounts first and then computes both balance pairs for every row. Field edits
 * and the refreshbalance operation recompute only the rows they touch. Balance writes run between
 * beginInit and endInit and restore the model's data-changed flag, so the computed values do not
 * mark the bill as modified.
 */
package kd.tmc.fca.formplugin.transbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.enums.BalanceTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.model.BalanceModelService;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaTransSourceTypeEnum;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

public class TransBillEntryEdit extends AbstractBillPlugIn {

    /**
     * Builds a list of every row index, for example {0,1,2} for three rows, and passes it to both
     * balance updates. The data-changed flag is saved first and put back last, so a freshly loaded
     * bill stays unmodified even though many values are written.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entrys");
        if (!entry.isEmpty()) {
            boolean isChanged = getModel().getDataChanged();
            List<Integer> rowIndexList = new ArrayList<>(entry.size());
            for (int i = 0; i < entry.size(); i++) {
                rowIndexList.add(i);
            }
            setSubInnerAcctOnLoad();
            int[] selectRows = rowIndexList.stream().mapToInt(Integer::intValue).toArray();
            updateBalance(selectRows);
            updateInnerBalance(selectRows);
            this.getModel().setDataChanged(isChanged);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Only the first change set's row is used, so one edit event recomputes a single row.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (fieldKey) {
            case "subacct":
            case "e_useorg":
                // Stays null when the sub-account was cleared, and setSubInnerAcct then clears
                // inneracct for the row.
                Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = null;

                DynamicObject subAcct = (DynamicObject) this.getModel().getValue("subacct", rowIndex);
                if (subAcct != null) {
                    Set<Object> bankAccountIds = new HashSet<>(1);
                    bankAccountIds.add(subAcct.getPkValue());
                    orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
                }
                setSubInnerAcct(rowIndex, orgInnerAccountMap);
                // Only the sub-account balances are refreshed here; the inner balances read
                // inneracctbank, which this branch does not change and which has its own case
                // below.
                updateBalance(new int[]{rowIndex});
                break;
            case "inneracctbank":
                updateInnerBalance(new int[]{rowIndex});
                break;
            default:
                break;
        }
    }

    /**
     * Cancels refreshbalance when no grid row is selected, so afterDoOperation only ever
     * recomputes a non-empty selection.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String opKey = source.getOperateKey();
        if ("refreshbalance".equals(opKey)) {
            EntryGrid entryEntity = this.getView().getControl("entrys");
            int[] selectRows = entryEntity.getSelectRows();
            if (selectRows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TransBillEntryEdit_0", "tmc-fca-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if ("refreshbalance".equals(opKey)) {
            EntryGrid entryEntity = this.getView().getControl("entrys");
            int[] selectRows = entryEntity.getSelectRows();
            updateBalance(selectRows);
            updateInnerBalance(selectRows);
        }else if (StringUtils.equals(opKey, "newentry")) {
            String sourceType = (String) getModel().getValue("sourcetype");
            if (!FcaTransSourceTypeEnum.GENERATE.getValue().equals(sourceType) && !FcaTransSourceTypeEnum.ROUNDINGAMOUNT.getValue().equals(sourceType)) {
                DynamicObjectCollection entries = getModel().getEntryEntity("entrys");
                for (int rowIndex = 0; rowIndex < entries.size(); rowIndex++) {
                    if (getModel().getValue("subacct", rowIndex) == null) {
                        getModel().setValue("e_useorg", null, rowIndex);
                    }
                }
            }
        }
    }

    /**
     * Applies the same rule as the newentry branch to a new bill, but writes to the entry objects
     * directly rather than through the model's setValue.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String sourceType = (String) getModel().getValue("sourcetype");
        if (!FcaTransSourceTypeEnum.GENERATE.getValue().equals(sourceType) && !FcaTransSourceTypeEnum.ROUNDINGAMOUNT.getValue().equals(sourceType)) {
            DynamicObjectCollection entries = getModel().getEntryEntity("entrys");
            for (DynamicObject entry : entries) {
                if (entry.get("subacct") == null) {
                    entry.set("e_useorg", null);
                }
            }
        }
    }

    /**
     * Runs only for the "entrys" grid. An unsaved bill has no primary key and returns early, so it
     * skips both the checks and the DELETE-state marking.
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        if (!"entrys".equals(e.getEntryProp().getName())) {
            return;
        }
        int[] rows = e.getRowIndexs();
        // The bank bill type to query follows this bill's own entity: fca_transupbill maps to
        // bei_banktransupbill, and any other entity maps to bei_banktransdownbill.
        String sourceBillType = this.getModel().getDataEntityType().getName();
        String targetBillType;
        if (sourceBillType.equals("fca_transupbill")) {
            targetBillType = "bei_banktransupbill";
        } else {
            targetBillType = "bei_banktransdownbill";
        }
        Object pkId = this.getModel().getDataEntity().getPkValue();
        if (EmptyUtil.isEmpty(pkId)) {
            return;
        }
        // Returns one row per bank bill entry that came from this bill, oldest first, so later
        // records overwrite earlier ones in the map below.
        DynamicObjectCollection bankBills = QueryServiceHelper.query(targetBillType, "id, billstatus, sourcebillid, entrys.sourceentryid, entrys.status",
                new QFilter[]{new QFilter("sourcebillid", "=", pkId), new QFilter("sourcetype", "=", sourceBillType)}, "createtime asc");
        Map<Long, String> entryPayStatusMap = new HashMap<>(16);
        for (DynamicObject bankBill : bankBills) {
            Long entryId = bankBill.getLong("entrys.sourceentryid");
            String status = FcaTransPayStatusEnum.beiBankStatusTransfor(bankBill.getString("entrys.status"));
            // A PAYSUCCESS status is sticky. If entry 101 fails and then succeeds, the map holds
            // success. If it succeeds and then fails, the map still holds success.
            if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(entryPayStatusMap.get(entryId))) {
                entryPayStatusMap.put(entryId, status);
            }
        }
        DynamicObjectCollection entries = this.getModel().getEntryEntity("entrys");
        // Each selected row is checked in turn. A pending bank status cancels the deletion and
        // stops the loop at once, while the other failures cancel but keep scanning, so each bad
        // row reports its own error.
        for (int row : rows) {
            DynamicObject entry = entries.get(row);
            String payStatus = entry.getString("paystatus");
            String state = entry.getString("state");
            String bankPayStatus = entryPayStatusMap.get(entry.getLong("id"));
            // 关联的银行划拨单存在非交易成功/交易失败的明细记录，请先前往银企互联>交易处理进行确认。
            if (bankPayStatus != null && !FcaTransPayStatusEnum.PAYFAIL.getValue().equals(bankPayStatus) && !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(bankPayStatus)) {
                String message = ResManager.loadKDString("关联银行划拨单存在非“交易成功/交易失败”的明细记录，请先前往“银企互联>交易处理”进行确认。",
                        "AbsTransBillValidator_7", "tmc-fca-business");
                this.getView().showErrorNotification(message);
                e.setCancel(true);
                break;
            }
            if (!FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("第“%1$d”行不是正常状态，不允许删除。", "TransBillEdit_14", "tmc-fca-formplugin", new Object[0]), row + 1));
                e.setCancel(true);
            } else if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("第“%1$d”行付款状态为交易成功，不允许删除。", "TransBillEdit_15", "tmc-fca-formplugin", new Object[0]), row + 1));
                e.setCancel(true);
            } else if (bankPayStatus != null && !Objects.equals(payStatus, bankPayStatus)
                    && (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus) || FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(bankPayStatus))) {
                // 明细第“%1$d”条的付款状态与银行划拨单交易状态不一致，请确认。
                String message = String.format(ResManager.loadKDString("明细第“%1$d”条的付款状态与银行划拨单交易状态不一致，请确认。"
                        , "AbsTransBillValidator_1", "tmc-fca-business"), row + 1);
                this.getView().showErrorNotification(message);
                e.setCancel(true);
            }
        }
        // When every row passes, the rows are marked DELETE inside an init block, so no
        // property-change handling runs for these writes.
        if (!e.isCancel()) {
            this.getModel().beginInit();
            for (int row : rows) {
                this.getModel().setValue("state", FcaTransDetailStatusEnum.DELETE.getValue(), row);
            }
            this.getModel().endInit();
        }
    }

    /**
     * For each selected row with both a sub-account and a use org, it fetches the running balance
     * from BalanceModelService. AmtCalcHelper then derives the usable amount from that balance,
     * this bill's entity key and id, and the use org. Rows missing either value get both balances
     * cleared.
     */
    private void updateBalance(int[] selectRows) {
        boolean isChanged = this.getModel().getDataChanged();
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        Long pkId = this.getModel().getDataEntity().getLong("id");
        if (org != null && currency != null) {
            Long currencyId = currency.getLong("id");
            String entityKey = this.getModel().getDataEntity().getDataEntityType().getName();
            BalanceModelService balanceModelService = new BalanceModelService();
            this.getModel().beginInit();
            for (int i : selectRows) {
                DynamicObject bankAcct = (DynamicObject) this.getModel().getValue("subacct", i);
                DynamicObject useOrg = (DynamicObject) this.getModel().getValue("e_useorg", i);
                if (bankAcct != null && useOrg != null) {
                    long orgId = useOrg.getLong("id");
                    // The balance type comes from the FCS application parameter "balancevalue" of
                    // each row's use org, so rows with different use orgs may use different
                    // balance types.
                    String balanceType = TmcParameterHelper.getAppStringParameter(TmcAppEnum.FCS.getId(), orgId, "balancevalue");
                    BizBalanceModelBean bizBalanceModelBean = balanceModelService.getRunningBalance(balanceType, bankAcct.getLong("id"), currencyId);
                    BigDecimal currentBalance = bizBalanceModelBean.getAmount();
                    BigDecimal usableBalance = AmtCalcHelper.getBalanceModelAmount(entityKey, bankAcct, currencyId, orgId, pkId, currentBalance);
                    this.getModel().setValue("subcurbalance", currentBalance, i);
                    this.getModel().setValue("subvalbalance", usableBalance, i);
                } else {
                    this.getModel().setValue("subcurbalance", null, i);
                    this.getModel().setValue("subvalbalance", null, i);
                }
            }
            this.getModel().endInit();
            this.getView().updateView("entrys");
            this.getModel().setDataChanged(isChanged);
        } else {
            // Without a company or currency, no row can be priced, so both balance fields of
            // every selected row are set to null.
            this.getModel().beginInit();
            for (int i : selectRows) {
                this.getModel().setValue("subcurbalance", null, i);
                this.getModel().setValue("subvalbalance", null, i);
            }
            this.getModel().endInit();
        }
    }

    /**
     * Works like updateBalance but reads the row's inneracctbank and always uses the BALANCE type.
     * The usable amount is computed with the header company as the org, not the row's use org.
     */
    private void updateInnerBalance(int[] selectRows) {
        boolean isChanged = this.getModel().getDataChanged();
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        Long pkId = this.getModel().getDataEntity().getLong("id");
        if (org != null && currency != null) {
            Long currencyId = currency.getLong("id");
            Long orgId = org.getLong("id");
            String entityKey = this.getModel().getDataEntity().getDataEntityType().getName();
            BalanceModelService balanceModelService = new BalanceModelService();
            this.getModel().beginInit();
            for (int i : selectRows) {
                DynamicObject innerBankAcct = (DynamicObject) this.getModel().getValue("inneracctbank", i);
                if (innerBankAcct != null) {
                    BizBalanceModelBean bizBalanceModelBean = balanceModelService.getRunningBalance(BalanceTypeEnum.BALANCE.getValue(), innerBankAcct.getLong("id"), currencyId);
                    BigDecimal currentBalance = bizBalanceModelBean.getAmount();
                    BigDecimal usableBalance = AmtCalcHelper.getBalanceModelAmount(entityKey, innerBankAcct, currencyId, orgId, pkId, currentBalance);
                    this.getModel().setValue("innercurbalance", currentBalance, i);
                    this.getModel().setValue("innervalbalance", usableBalance, i);
                } else {
                    this.getModel().setValue("innercurbalance", null, i);
                    this.getModel().setValue("innervalbalance", null, i);
                }
            }
            this.getModel().endInit();
            this.getView().updateView("entrys");
            this.getModel().setDataChanged(isChanged);
        } else {
            this.getModel().beginInit();
            for (int i : selectRows) {
                this.getModel().setValue("innercurbalance", null, i);
                this.getModel().setValue("innervalbalance", null, i);
            }
            this.getModel().endInit();
            this.getView().updateView("entrys");
        }
    }


    /**
     * Looks up the inner account in the map, first by a key built from the company, use org and
     * currency primary keys, then by the sub-account primary key. The account is dropped when its
     * currency list lacks the header currency. A found account is converted with
     * TmcAccountHelper.getBankAcctByInnerAcct before it is stored in inneracct, and any missing
     * input clears inneracct.
     */
    private void setSubInnerAcct(int index, Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap) {
        DynamicObject subAcct = (DynamicObject) getModel().getValue("subacct", index);
        DynamicObject company = (DynamicObject) getModel().getValue("company");
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        DynamicObject useOrg = (DynamicObject) getModel().getValue("e_useorg", index);
        if (subAcct != null && company != null && currency != null && useOrg != null && orgInnerAccountMap != null) {
            String key = TransBillHelper.buildKey(company.getPkValue().toString(), useOrg.getPkValue().toString(), currency.getPkValue().toString());
            DynamicObject innerAccount = null;
            if (orgInnerAccountMap.containsKey(key)) {
                innerAccount = orgInnerAccountMap.get(key).get(subAcct.getPkValue());
                if (innerAccount != null) {
                    // 币别有效性验证
                    DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                    // Each currency entry keeps its id under "fbasedataid_id". The header
                    // currency's primary key must appear among these ids for the inner account to
                    // be kept.
                    List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                    if (!currencyIdList.contains(currency.getPkValue())) {
                        innerAccount = null;
                    }
                }
            }
            if (innerAccount == null) {
                getModel().setValue("inneracct", null, index);
            } else {
                getModel().setValue("inneracct", TmcAccountHelper.getBankAcctByInnerAcct(innerAccount), index);
            }
        } else {
            getModel().setValue("inneracct", null, index);
        }
    }

    /**
     * Only a bill in SAVE status queries inner accounts. For any other status the map stays null,
     * so rows without inneracctbank have inneracct cleared rather than looked up.
     */
    private void setSubInnerAcctOnLoad() {
        DynamicObjectCollection entries = this.getModel().getEntryEntity("entrys");
        Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = null;
        // 暂存状态，批量查询内部账户
        if (BillStatusEnum.SAVE.getValue().equals(getModel().getValue("billstatus"))) {
            // Collects the distinct sub-account ids of the rows that still need a lookup, so one
            // batch query serves every row.
            Set<Object> bankAccountIds = entries.stream().filter(d -> d.getDynamicObject("subacct") != null
                            && d.get("inneracctbank") == null)
                    .map((r) -> r.getDynamicObject("subacct").getPkValue()).collect(Collectors.toSet());
            orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
        }
        for (int i = 0; i < entries.size(); i++) {
            if (getModel().getValue("inneracctbank", i) == null) {
                setSubInnerAcct(i, orgInnerAccountMap);
            } else {
                // A row that already has an inner bank account copies it into inneracct inside an
                // init block, then refreshes that single cell on the view.
                getModel().beginInit();
                getModel().setValue("inneracct", getModel().getValue("inneracctbank", i), i);
                getModel().endInit();
                getView().updateView("inneracct", i);
            }
        }
    }
}
