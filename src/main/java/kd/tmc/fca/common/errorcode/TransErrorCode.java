/*
 * Error codes of the transfer bills.
 */
package kd.tmc.fca.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class TransErrorCode {

    /**
     * Each call builds a new ErrorCode from a fixed code and its localized message. The dashboard
     * tests expect these two messages when a user without granted orgs opens the application
     * lists.
     */
    public ErrorCode MUSTUNTRANSUPQX() {
        return new ErrorCode("MUSTUNTRANSUPQX",
                ResManager.loadKDString("没有可查看上划申请单的资金组织，请联系管理员授权。", "TransErrorCode_0", "tmc-fca-common"));
    }

    public ErrorCode MUSTUNTRANSDOWNQX() {
        return new ErrorCode("MUSTUNTRANSDOWNQX",
                ResManager.loadKDString("没有可查看请款申请单的资金组织，请联系管理员授权。", "TransErrorCode_1", "tmc-fca-common"));
    }
}
