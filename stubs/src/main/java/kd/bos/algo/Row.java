// Stand-in of the host platform: one row of a DataSet.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;

    Row(DynamicObject values) {
        this.values = values;
    }

    public Integer getInteger(String field) {
        Object value = values.get(field);
        return value == null ? null : values.getInt(field);
    }
}
