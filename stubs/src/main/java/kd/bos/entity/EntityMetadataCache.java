// Stand-in of the host platform: entity types by id, built from the metadata files.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String entityId) {
        return Store.type(entityId);
    }
}
