// Stand-in of the host platform: a whole-number property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {
    public LongProp() {
        super(null, "long", null);
    }
}
