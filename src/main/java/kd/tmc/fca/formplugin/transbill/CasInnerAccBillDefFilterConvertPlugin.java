/*
 * Adds a fixed filter on source rows when the conversion builds its row condition. A row passes
 * only if its pay status is success, no inner-account receipt has been made, the inner account is
 * classified "I", it was pushed to ifm, and its link scope contains the sub inner account enum
 * name. The filter is set both as expression text and as a QFilter, with a localized description.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.LinkSubOrgBillScopeEnum;

public class CasInnerAccBillDefFilterConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        QFilter defQF = new QFilter("paystatus","=", FcaTransPayStatusEnum.PAYSUCCESS.getValue());
        defQF.and(new QFilter("isinneracccashbill", "=", "0"));//明细上“是否生成内部户回单”=否。
        defQF.and(new QFilter("inneracctbank.acctclassify", "=", "I"));//具体字段路径“内部户账号.内部户（单据头）.账户分类（单据头）”= I-内部户
        defQF.and(new QFilter("ispushifm", "=", Boolean.TRUE));
        // The "%" on both sides lets the match succeed when the scope string lists this name among
        // other values.
        defQF.and(new QFilter("linkcasbillscope", "like", "%" + LinkSubOrgBillScopeEnum.SUB_INNER_ACCOUNT.name() + "%"));
        e.setCustFilterExpression(defQF.toString());
        e.getCustQFilters().add(defQF);
        e.setCustFilterDesc(ResManager.loadKDString("划拨明细.付款状态=＂交易成功＂且生成内部户回单标识=＂0＂",
            "CasInnerAccBillDefFilterConvertPlugin_0", "tmc-fca-formplugin", new Object[0]));
    }
}
