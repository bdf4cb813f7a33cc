/*
 * Pay statuses of a transfer bill row. A bank transfer bill row reports success or fail once the bank has answered; any other bank status means the payment is still pending.
 */
package kd.tmc.fca.common.enums;

public enum FcaTransPayStatusEnum {
    PAYING("paying"), PAYSUCCESS("paysuccess"), PAYFAIL("payfail");

    private final String value;

    FcaTransPayStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Maps the status of a bank transfer bill row to the pay status of the transfer row it came
     * from: "success" to PAYSUCCESS, "fail" to PAYFAIL and every other status to PAYING.
     */
    public static String beiBankStatusTransfor(String beiStatus) {
        if ("success".equals(beiStatus)) {
            return PAYSUCCESS.getValue();
        }
        if ("fail".equals(beiStatus)) {
            return PAYFAIL.getValue();
        }
        return PAYING.getValue();
    }
}
