// Stand-in of the host platform: one property of a record type; kind is text, long, int, decimal,
// boolean, date, ref (complexType is the referenced entity), mref (complexType is the element type),
// entry (complexType is the row type) or any.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicProperty {
    private String name;
    private String alias;
    private String kind;
    private DynamicObjectType complexType;

    public DynamicProperty(String name, String kind, DynamicObjectType complexType) {
        this.name = name;
        this.kind = kind;
        this.complexType = complexType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getKind() {
        return kind;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    /** The value a new record holds in this property. */
    public Object defaultValue() {
        switch (kind) {
            case "text": return "";
            case "long": return 0L;
            case "int": return 0;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            case "mref":
            case "entry": return new DynamicObjectCollection(complexType);
            default: return null;
        }
    }
}
