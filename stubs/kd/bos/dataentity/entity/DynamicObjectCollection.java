// Stand-in for the host platform's API.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Records of one item type, bound to a parent; one made with neither is detached.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType type;
    private final Object parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    /**
     * Adds and returns a new item; a detached collection has no item type to make one of.
     */
    public DynamicObject addNew() {
        if (type == null || parent == null) {
            throw new IllegalStateException("addNew on a detached collection");
        }
        DynamicObject item = new DynamicObject(type);
        add(item);
        return item;
    }
}
