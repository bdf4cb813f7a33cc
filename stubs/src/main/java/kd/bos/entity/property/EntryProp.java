// Stand-in of the host platform: an entry (grid) property; its complex type is the row type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    public EntryProp(String name, DynamicObjectType rowType) {
        super(name, "entry", rowType);
    }
}
