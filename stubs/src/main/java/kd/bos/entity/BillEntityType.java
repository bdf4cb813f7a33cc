// Stand-in of the host platform: the type of a form's or a base data's main entity.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BillEntityType extends DynamicObjectType {
    public BillEntityType(String name) {
        super(name);
    }

    public String getDBRouteKey() {
        return "fca";
    }
}
