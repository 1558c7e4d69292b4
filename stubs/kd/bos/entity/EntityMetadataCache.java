// Stand-in for the platform (kd.bos): entity metadata, which here is the entity name alone.
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
