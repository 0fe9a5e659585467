/*
 * Wraps one call argument for the wire: a model object travels as its id and is looked up again in
 * the cache, while any other value travels as itself.
 */
package com.eltevik.autoursys.network.protocoll;

import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ServiceParameter {

    private Class<?> clazz;
    private UUID id;
    private Object primitive;

    public ServiceParameter(Object param) {
        clazz = param != null ? param.getClass() : null;
        if (param instanceof ModelObject modelObject) {
            id = modelObject.getId();
        } else
            primitive = param;
    }

    public Object getObject(Cache cache) {
        // A null clazz means the argument was null. With clazz set but neither value present, the
        // state is invalid.
        if (clazz == null)
            return null;
        if (primitive != null)
            return primitive;
        else if (id != null)
            return cache.getModelObject(id);
        else throw new IllegalStateException();
    }
}
