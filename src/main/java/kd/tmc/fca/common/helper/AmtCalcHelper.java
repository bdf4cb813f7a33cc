/*
 * Works out the usable amount of an account: its current balance less what other transfer bills
 * already hold on it.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class AmtCalcHelper {

    /**
     * current less the row amounts that other bills of the entity (not billId), in the currency,
     * submitted or audited, hold on the account (as sub-account or inner bank account) for the org
     * (as the bill's company or the row's use org).
     */
    public static BigDecimal getBalanceModelAmount(String entity, DynamicObject acct, Long currencyId, Long orgId,
                                                   Long billId, BigDecimal current) {
        QFilter[] filters = new QFilter[]{
                new QFilter("id", "!=", billId == null ? 0L : billId),
                new QFilter("currency", "=", currencyId),
                new QFilter("billstatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()})};
        Object acctId = acct.getPkValue();
        BigDecimal held = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query(entity,
                "company, entrys.e_useorg, entrys.subacct, entrys.inneracctbank, entrys.amount", filters)) {
            boolean onAccount = Objects.equals(acctId, row.get("entrys.subacct")) || Objects.equals(acctId, row.get("entrys.inneracctbank"));
            boolean forOrg = Objects.equals(orgId, row.get("company")) || Objects.equals(orgId, row.get("entrys.e_useorg"));
            if (onAccount && forOrg) {
                held = held.add(row.getBigDecimal("entrys.amount"));
            }
        }
        return current.subtract(held);
    }
}
