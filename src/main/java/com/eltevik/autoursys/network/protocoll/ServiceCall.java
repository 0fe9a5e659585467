/*
 * Describes a call of a named function on a class. The parameter classes form the signature. The
 * resolved parameter objects form the arguments, with model objects taken from the cache.
 */
package com.eltevik.autoursys.network.protocoll;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.objects.Cache;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ServiceCall {

    private Class<?> clazz;
    private String function;
    private ServiceParameter[] parameters;

    /**
     * Converts the parameters to objects.
     * @param cache the cache used to resolve model objects
     * @return the converted object array.
     */
    public Object[] getParameterObjects(Cache cache) {
        // Parameters must be non-null here, unlike in getParameterTypes.
        Object[] params = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            params[i] = parameters[i].getObject(cache);
        }
        return params;
    }

    /**
     * JsonIgnore stops Jackson from serializing this no-argument getter as a property.
     */
    @JsonIgnore
    public Class<?>[] getParameterTypes() {
        if (parameters == null)
            return new Class[]{};
        Class<?>[] classes = new Class[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            classes[i] = parameters[i].getClazz();
        }
        return classes;
    }

}
