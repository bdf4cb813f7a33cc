/*
 * Where a transfer bill comes from; generated and rounding bills keep the use org of their rows.
 */
package kd.tmc.fca.common.enums;

public enum FcaTransSourceTypeEnum {
    GENERATE("generate"), ROUNDINGAMOUNT("roundingamount");

    private final String value;

    FcaTransSourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
