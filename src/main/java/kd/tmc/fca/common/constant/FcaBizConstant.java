/*
 * Texts the fund-centralisation forms show to the user.
 */
package kd.tmc.fca.common.constant;

import kd.bos.dataentity.resource.ResManager;

public class FcaBizConstant {

    /**
     * Each getter builds its text on every call through ResManager.loadKDString from the default
     * Chinese text, a resource key and the tmc-fca-common project; the five keys run from
     * FcaBizConstant_0 to FcaBizConstant_4.
     */
    public String getChooseAcctFirst() {
        return ResManager.loadKDString("请先选择银行账户。", "FcaBizConstant_0", "tmc-fca-common");
    }

    /**
     * The account group form asks this before a header change clears the grid rows.
     */
    public String getTipForupdate() {
        return ResManager.loadKDString("修改后将清空分录数据，是否继续？", "FcaBizConstant_1", "tmc-fca-common");
    }

    public String getTipForclean() {
        return ResManager.loadKDString("切换管理模式将清空分录数据，是否继续？", "FcaBizConstant_2", "tmc-fca-common");
    }

    public String getIfacctnullcannotdo() {
        return ResManager.loadKDString("存在银行账户为空的分录，不能批量填充。", "FcaBizConstant_3", "tmc-fca-common");
    }

    public String getChoosemoreData() {
        return ResManager.loadKDString("请至少选择一行分录。", "FcaBizConstant_4", "tmc-fca-common");
    }
}
