// Stand-in of the host platform: loads whole records (with references and entries) that pass
// the filters, by id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class BusinessDataServiceHelper {
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Query.Row row : Query.select(entity, new ArrayList<>(), filters, null)) {
            result.putIfAbsent(row.header.getPkValue(), row.header);
        }
        return result;
    }
}
