/*
 * Marker annotation for types only, kept in compiled class files but not readable through
 * reflection at runtime.
 */
package net.albetix.zet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface InstantiationTarget {
}
