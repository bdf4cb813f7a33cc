/*
 * Extends the list data provider so that list rows with an entry bank account also show a matching
 * inner account. After the base page loads, getData adds a basedata property (built by
 * createBaseDataProp) and its id property to the rows' shared type, and attaches that property to
 * header list fields starting with "inneracct" that have none. It then queries fca_acctgroup for
 * each row's company, currency and entry use-org. Those three ids form a key into the map from
 * TransBillHelper.getInnerAccount, and the account found for the row's bank account is kept only
 * if its currency list holds the row's currency.
 */
package kd.tmc.fca.formplugin.provider;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

public class GetListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // Only the first row is checked for the column, because all rows of the page share one
        // dynamic type; an empty page, or one without the entry bank account column, is returned
        // untouched.
        if (rows.isEmpty() || !rows.get(0).containsProperty("entrys.bankacct")) {
            return rows;
        }
        List<ListField> fields = getListFields();

        LongProp idProp = new LongProp();
        idProp.setAlias("finneracctid");
        idProp.setName("inneracct_id");
        // The id property is made first because the basedata property refers to it as its ref id.
        BasedataProp basedataProp = this.createBaseDataProp(idProp);
        // Both properties go on the type shared by every row, so the later set of
        // "entrys.inneracct" works on any row.
        rows.getDynamicObjectType().addProperty(basedataProp);
        rows.getDynamicObjectType().addProperty(idProp);

        for (ListField f : fields) {
            // 找到单据头 内部银行账户字段
            if (f.getKey().startsWith("inneracct") && f.getFieldProp() == null) {
                f.setFieldProp(basedataProp);
            }
        }
        //获取单据id
        Set<Object> rowIds = rows.stream().filter(d -> d.get("entrys.bankacct") != null).map(DataEntityBase::getPkValue).collect(Collectors.toSet());

        // If no row holds a bank account there is nothing to look up, so the query is skipped.
        if (rowIds.isEmpty()) { return rows; }
        //获取组织ID、币种ID
        DynamicObjectCollection accountGroup = QueryServiceHelper.query("fca_acctgroup",
            "company, currency, id, entrys.e_useorg, entrys.id", new QFilter[]{new QFilter("id", "in", rowIds)});

        //获取分录银行账户
        Set<Object> bankAccountIds = rows.stream().filter(d -> d.getDynamicObject("entrys.bankacct") != null).map(d -> d.getDynamicObject("entrys.bankacct").getPkValue()).collect(Collectors.toSet());
        if (bankAccountIds.isEmpty()) { return rows; }

        // The merge functions keep the first value when several query rows share one id, as
        // happens when a group has many entries.
        Map<Object, Object> orgIdMap = accountGroup.stream().collect(Collectors.toMap(k -> k.get("id"), v -> v.get("company"), (e1, e2) -> e1));
        Map<Object, Object> currencyIdMap = accountGroup.stream().collect(Collectors.toMap(k -> k.get("id"), v -> v.get("currency"), (e1, e2) -> e1));
        // This map is keyed by entry id rather than group id, so each list row finds the use-org
        // of its own entry.
        Map<Object, Object> useOrgIdMap = accountGroup.stream().collect(Collectors.toMap(k -> k.get("entrys.id"), v -> v.get("entrys.e_useorg"), (e1, e2) -> e1));

        Map<Object, Map<Object, DynamicObject>> orgInnerAccountMap = TransBillHelper.getInnerAccount(bankAccountIds);
        for (DynamicObject detail : rows) {
            Object companyPkId = orgIdMap.get(detail.getPkValue());
            Object currencyPkId = currencyIdMap.get(detail.getPkValue());
            Object useOrgPkId = useOrgIdMap.get(detail.get("entrys.id"));
            // Rows whose group or entry did not come back from the query are left without an inner
            // account.
            if (companyPkId == null || currencyPkId == null || useOrgPkId == null) { continue; }
            String key = TransBillHelper.buildKey(companyPkId.toString(), useOrgPkId.toString(), currencyPkId.toString());

            if (detail.get("entrys.bankacct") == null || !orgInnerAccountMap.containsKey(key)) { continue; }
            // The outer map is picked by the company, use-org and currency key, and the inner map
            // by bank account id.
            DynamicObject innerAccount = orgInnerAccountMap.get(key).get(detail.getDynamicObject("entrys.bankacct").getPkValue());
            if (innerAccount != null) {
                DynamicObjectCollection currencies = innerAccount.getDynamicObjectCollection("currency");
                List<Object> currencyIdList = currencies.stream().map(c -> c.get("fbasedataid_id")).collect(Collectors.toList());
                // Example: if the row currency is X and the account's currency entries list only
                // Y, the account is dropped and the field is set to null.
                if (!currencyIdList.contains(currencyPkId)) {
                    innerAccount = null;
                }
            }
            // This is also reached with null, which clears any inner account on the row.
            detail.set("entrys.inneracct", innerAccount);
        }
        return rows;
    }

    /**
     * Builds a basedata property named "entrys.inneracct" over ifm_inneracct, shown by name and
     * number, with the given id property as its ref id so the list can render the value.
     */
    private BasedataProp createBaseDataProp(LongProp idProp) {
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType("ifm_inneracct"));
        basedataProp.setName("entrys.inneracct");
        basedataProp.setDisplayProp("name");
        basedataProp.setNumberProp("number");
        basedataProp.setRefIdProp(idProp);
        basedataProp.setRefIdPropName(idProp.getName());
        return basedataProp;
    }
}
