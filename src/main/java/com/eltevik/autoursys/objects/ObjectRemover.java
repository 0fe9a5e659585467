/*
 * Cleanup hook that Cache.remove calls for the classes it accepts.
 */
package com.eltevik.autoursys.objects;

public interface ObjectRemover {

    boolean forClass(Class<? extends ModelObject> clazz);

    void beforeRemove(ModelObject object);

}
