/*
 * Which bills of sub-organizations an account group links: those of sub-accounts and those of
 * inner accounts. The scope field holds the chosen constant names as a multi-select value.
 */
package kd.tmc.fca.common.enums;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;

public enum LinkSubOrgBillScopeEnum {
    SUB_ACCOUNT("子账户", "LinkSubOrgBillScopeEnum_0"),
    SUB_INNER_ACCOUNT("内部户", "LinkSubOrgBillScopeEnum_1");

    private final String name;
    private final String resourceKey;

    LinkSubOrgBillScopeEnum(String name, String resourceKey) {
        this.name = name;
        this.resourceKey = resourceKey;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceKey, "tmc-fca-common");
    }

    /** Every constant name as one multi-select value, for example ",SUB_ACCOUNT,SUB_INNER_ACCOUNT,". */
    public static String getMultiValue() {
        return Arrays.stream(values()).map(Enum::name).collect(Collectors.joining(",", ",", ","));
    }
}
