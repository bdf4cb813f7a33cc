/*
 * Adds a default row condition to a bill conversion. Only rows with pay status PAYSUCCESS,
 * iscashbill "0" and a linkcasbillscope containing the SUB_ACCOUNT enum name may convert. The same
 * filter is registered as an expression string and as a QFilter, with a localized description for
 * display.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.LinkSubOrgBillScopeEnum;

public class TransCasBillDefFilterConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        QFilter defQF = new QFilter("paystatus", "=", FcaTransPayStatusEnum.PAYSUCCESS.getValue());
        defQF.and(new QFilter("iscashbill", "=", "0"));
        // The surrounding % wildcards match the name anywhere in the stored scope text.
        defQF.and(new QFilter("linkcasbillscope", "like", "%" + LinkSubOrgBillScopeEnum.SUB_ACCOUNT.name() + "%"));
        e.setCustFilterExpression(defQF.toString());
        e.getCustQFilters().add(defQF);
        e.setCustFilterDesc(ResManager.loadKDString("划拨明细.付款状态=＂交易成功＂且生成子账户回单标识=＂0＂",
                "TransCasBillDefFilterConvertPlugin_0", "tmc-fca-formplugin"));
    }
}
