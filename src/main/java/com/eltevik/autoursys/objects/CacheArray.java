/*
 * Holds a flat list of model objects that Cache fills from its id map for saving and broadcasting,
 * and reads back on load.
 */
package com.eltevik.autoursys.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CacheArray {

    private List<ModelObject> objects;

    public void fromMap(Map<UUID, ModelObject> map) {
        // Copies the values into a new list, so later map changes do not alter it; the objects
        // themselves are shared.
        this.objects = new ArrayList<>(map.values());
    }

    public List<ModelObject> getObjects() {
        return this.objects;
    }

    public void setObjects(final List<ModelObject> objects) {
        this.objects = objects;
    }

}
