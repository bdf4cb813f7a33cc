/*
 * States of a transfer bill row.
 */
package kd.tmc.fca.common.enums;

public enum FcaTransDetailStatusEnum {
    NORMAL("normal"), DELETE("delete");

    private final String value;

    FcaTransDetailStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
