/*
 * Operations an auto-transfer setting runs; DOSUBMITBEI submits to the bank interface.
 */
package kd.tmc.fca.common.enums;

public enum FcaOperNameEnum {
    DOSUBMITBEI("dosubmitbei");

    private final String value;

    FcaOperNameEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
