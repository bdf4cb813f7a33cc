// Stand-in of the base library: the kinds of bank account (income, expense, both).
package kd.tmc.fbp.common.enums;

public enum AcctTypeEnum {
    IN("in"), OUT("out"), INOUT("inout");

    private final String value;

    AcctTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
