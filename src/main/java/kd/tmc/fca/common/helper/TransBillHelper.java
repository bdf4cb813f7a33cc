/*
 * Finds the inner accounts that stand behind bank accounts. An inner account belongs to the bank
 * account's company and is kept at a finance organization, so it is keyed by the finance
 * organization's org (the group's or bill's company), the owning company (the use org) and each
 * currency it holds, then by the bank account id.
 */
package kd.tmc.fca.common.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TransBillHelper {

    public static String buildKey(String company, String useOrg, String currency) {
        return company + "_" + useOrg + "_" + currency;
    }

    /**
     * For each bank account, every inner account of that account's company goes into the map under
     * buildKey(finance org's org, company, currency) for each of its currencies, then under the
     * bank account id.
     */
    public static Map<Object, Map<Object, DynamicObject>> getInnerAccount(Set<Object> bankAccountIds) {
        Map<Object, Map<Object, DynamicObject>> innerAccountMap = new HashMap<>();
        if (bankAccountIds == null || bankAccountIds.isEmpty()) {
            return innerAccountMap;
        }
        Map<Object, DynamicObject> bankAccounts = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", "company",
                new QFilter[]{new QFilter("id", "in", bankAccountIds)});
        Set<Object> companyIds = bankAccounts.values().stream().map(a -> a.get("company_id"))
                .filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Object, DynamicObject> innerAccounts = BusinessDataServiceHelper.loadFromCache("ifm_inneracct",
                "company, finorg, currency", new QFilter[]{new QFilter("company", "in", companyIds)});
        for (DynamicObject bankAccount : bankAccounts.values()) {
            Object companyId = bankAccount.get("company_id");
            for (DynamicObject innerAccount : innerAccounts.values()) {
                Object finOrgId = innerAccount.get("finorg.org.id");
                if (companyId == null || finOrgId == null || !companyId.equals(innerAccount.get("company_id"))) {
                    continue;
                }
                for (DynamicObject currency : innerAccount.getDynamicObjectCollection("currency")) {
                    String key = buildKey(finOrgId.toString(), companyId.toString(), String.valueOf(currency.get("fbasedataid_id")));
                    innerAccountMap.computeIfAbsent(key, k -> new HashMap<>()).put(bankAccount.getPkValue(), innerAccount);
                }
            }
        }
        return innerAccountMap;
    }
}
