// Stand-in of the host platform: gives a list its rows, one per record (per entry row when a
// column names an entry, once for a record without rows), holding the column values (references
// as records), "id" and the entry row's "<entry>.id".
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class ListDataProvider {
    private String entity;
    private List<ListField> listFields = new ArrayList<>();
    private List<QFilter> filters = new ArrayList<>();

    /** Set by the host before it asks for rows. */
    public void setContext(String entity, List<ListField> listFields, List<QFilter> filters) {
        this.entity = entity;
        this.listFields = listFields;
        this.filters = filters;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<String> paths = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        rowType.addProperty(new DynamicProperty("id", "long", null));
        for (ListField field : listFields) {
            if (field.getFieldProp() != null) {
                paths.add(field.getKey());
                rowType.addProperty(field.getFieldProp());
            }
        }
        String entry = Query.entryOf(entity, paths);
        if (entry != null) {
            rowType.addProperty(new DynamicProperty(entry + ".id", "long", null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        List<Query.Row> found = Query.rows(entity, entry, filters.toArray(new QFilter[0]), false);
        for (Query.Row row : found.subList(Math.min(start, found.size()), Math.min(start + limit, found.size()))) {
            DynamicObject listRow = new DynamicObject(rowType);
            listRow.set("id", row.header.getPkValue());
            for (String path : paths) {
                listRow.set(path, row.get(path));
            }
            if (row.row != null) {
                listRow.set(entry + ".id", row.row.getPkValue());
            }
            rows.add(listRow);
        }
        return rows;
    }
}
