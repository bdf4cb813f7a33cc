/*
 * Directions of a transfer: up to the parent account or down to a sub-account.
 */
package kd.tmc.fca.common.enums;

public enum FcaTransTypeEnum {
    TRANSUP("transup"), TRANSDOWN("transdown");

    private final String value;

    FcaTransTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
