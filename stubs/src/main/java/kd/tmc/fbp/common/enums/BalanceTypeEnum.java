// Stand-in of the base library: the kinds of running balance.
package kd.tmc.fbp.common.enums;

public enum BalanceTypeEnum {
    BALANCE("balance"), AVAILABLE("available");

    private final String value;

    BalanceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
