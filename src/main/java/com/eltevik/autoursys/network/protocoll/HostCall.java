/*
 * Runtime-visible marker annotation without elements, for types and methods; on a class,
 * subclasses inherit it.
 */
package com.eltevik.autoursys.network.protocoll;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface HostCall {
    
}
