/*
 * Runtime-visible annotation for methods and method parameters that carries one required string
 * giving an alternate name for the annotated element.
 */
package com.sencha.core.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The <code>Alias</code> annotation supplies an alternate name for a method
 * or a method parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface Alias
{
	String value();
}
