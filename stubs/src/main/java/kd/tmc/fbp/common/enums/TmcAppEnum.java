// Stand-in of the base library: the treasury applications by id.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    FCS("fcs");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
