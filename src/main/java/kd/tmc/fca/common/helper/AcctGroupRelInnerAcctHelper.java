/*
 * Fills the inner account of an account group's combined grid ("entrys") from the bank account of
 * each row, the group's company and currency, and the row's use org.
 */
package kd.tmc.fca.common.helper;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

public class AcctGroupRelInnerAcctHelper {

    /**
     * Rows with a bank account and no inner account get the one found under
     * buildKey(company, e_useorg, currency) and their bank account. The value is written on the row
     * itself, so no change event is raised.
     */
    public static void fillInnerAccounts(IDataModel model) {
        DynamicObject company = (DynamicObject) model.getValue("company");
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        DynamicObjectCollection entries = model.getEntryEntity("entrys");
        if (company == null || currency == null) {
            return;
        }
        Set<Object> bankAccountIds = entries.stream()
                .filter(row -> row.getDynamicObject("bankacct") != null && row.getDynamicObject("inneracct") == null)
                .map(row -> row.getDynamicObject("bankacct").getPkValue()).collect(Collectors.toSet());
        if (bankAccountIds.isEmpty()) {
            return;
        }
        Map<Object, Map<Object, DynamicObject>> innerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
        for (DynamicObject row : entries) {
            DynamicObject bankAcct = row.getDynamicObject("bankacct");
            DynamicObject useOrg = row.getDynamicObject("e_useorg");
            if (bankAcct == null || useOrg == null || row.getDynamicObject("inneracct") != null) {
                continue;
            }
            String key = TransBillHelper.buildKey(company.getPkValue().toString(), useOrg.getPkValue().toString(),
                    currency.getPkValue().toString());
            Map<Object, DynamicObject> byBankAccount = innerAccountMap.get(key);
            if (byBankAccount != null && byBankAccount.get(bankAcct.getPkValue()) != null) {
                row.set("inneracct", byBankAccount.get(bankAcct.getPkValue()));
            }
        }
    }
}
