// Stand-in for the host platform's API.
package kd.bos.dataentity.metadata;

/**
 * The properties of a type; with no metadata files, any name is a property.
 */
public class DataEntityPropertyCollection {
    public IDataEntityProperty get(String name) {
        return () -> name;
    }
}
