/*
 * Marker annotation with no elements, allowed only on types and kept at runtime so reflection can
 * find it.
 */
package com.bratarel.loginlib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequestModelArray {
}
