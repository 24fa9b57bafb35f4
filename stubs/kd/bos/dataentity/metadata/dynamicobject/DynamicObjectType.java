// Stand-in for the host platform's API.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /**
     * A fresh collection on each call, not the type's own.
     */
    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection();
    }
}
