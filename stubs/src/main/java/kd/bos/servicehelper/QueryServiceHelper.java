// Stand-in of the host platform: queries over the store. Selected fields may carry an alias and
// count(x); a selected reference gives its id, 0 when it is empty.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        DynamicObjectType type = new DynamicObjectType(entity);
        boolean count = false;
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            String expr = parts[0];
            String alias = parts.length > 1 ? parts[parts.length - 1] : expr;
            if (expr.toLowerCase().startsWith("count(")) {
                count = true;
                expr = expr.substring(6, expr.length() - 1);
            }
            items.add(new String[]{expr, alias});
            paths.add(expr);
            type.addProperty(new DynamicProperty(alias, "any", null));
        }
        List<Query.Row> rows = Query.select(entity, paths, filters, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        // Any count(...) item turns the result into one row in which every alias holds the number
        // of matched rows, with null values counted too; SQL count(x) skips the rows where x is
        // null.
        if (count) {
            DynamicObject counted = new DynamicObject(type);
            items.forEach(item -> counted.set(item[1], rows.size()));
            result.add(counted);
            return result;
        }
        for (Query.Row row : rows) {
            DynamicObject out = new DynamicObject(type);
            for (String[] item : items) {
                Object value = row.get(item[0]);
                DynamicProperty prop = Query.propertyOf(entity, item[0]);
                if (value == null && prop != null && "ref".equals(prop.getKind())) {
                    value = 0L;
                }
                out.set(item[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(out);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entity, selectFields, filters, orderBy));
    }
}
