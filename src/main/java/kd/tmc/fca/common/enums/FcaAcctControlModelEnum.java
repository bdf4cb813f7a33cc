/*
 * Control modes of an account group (acctctlmode), derived from its management mode.
 */
package kd.tmc.fca.common.enums;

public enum FcaAcctControlModelEnum {
    PORTAL_ACCT("portal_acct"), INCOME_TWOLINE("income_twoline");

    private final String value;

    FcaAcctControlModelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
