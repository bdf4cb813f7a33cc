/*
 * A business error of the fund-centralisation application, shown to the user with its code's
 * message.
 */
package kd.tmc.fca.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class FcaException extends KDBizException {

    public FcaException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
