// Stand-in of the base library: the bank account (bd_accountbanks) that stands for an inner
// account, found by its "inneracct" reference.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcAccountHelper {
    public static DynamicObject getBankAcctByInnerAcct(DynamicObject innerAcct) {
        return BusinessDataServiceHelper.loadFromCache("bd_accountbanks", "id",
                new QFilter[]{new QFilter("inneracct", "=", innerAcct.getPkValue())}).values().stream().findFirst().orElse(null);
    }
}
