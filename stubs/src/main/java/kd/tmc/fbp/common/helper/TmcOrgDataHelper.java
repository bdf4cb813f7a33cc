// Stand-in of the base library: the orgs granted to a user, read from the data file's "grants"
// records (user, org); an empty list when there are none.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;

import kd.bos.stub.Store;

public class TmcOrgDataHelper {
    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        List<Long> orgIds = new ArrayList<>();
        for (JsonElement grant : Store.section("grants")) {
            if (grant.getAsJsonObject().get("user").getAsLong() == userId) {
                orgIds.add(grant.getAsJsonObject().get("org").getAsLong());
            }
        }
        return orgIds;
    }

    public static List<Long> getAuthorizedBankOrgIdList(long userId, String appId, String entity, String permItem) {
        return getAuthorizedBankOrgId(userId, appId, entity, permItem);
    }
}
