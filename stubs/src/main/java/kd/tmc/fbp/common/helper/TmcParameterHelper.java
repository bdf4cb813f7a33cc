// Stand-in of the base library: application parameters, read from the data file's "params"
// records (app, org, key, value); null when the org has none.
package kd.tmc.fbp.common.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kd.bos.stub.Store;

public class TmcParameterHelper {
    public static String getAppStringParameter(String appId, long orgId, String key) {
        for (JsonElement element : Store.section("params")) {
            JsonObject param = element.getAsJsonObject();
            if (param.get("app").getAsString().equals(appId) && param.get("org").getAsLong() == orgId
                    && param.get("key").getAsString().equals(key)) {
                return param.get("value").getAsString();
            }
        }
        return null;
    }
}
