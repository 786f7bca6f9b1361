/*
 * Runtime-visible annotation for methods and types: value switches inclusion in the serialized
 * form, empty and nil decide whether empty or null results are still written, and name sets the
 * output property name; nil defaults to false while value and empty default to true.
 */
package com.sencha.core.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Serializable
{
	/**
	 * Determines if this method will be included in the serialized form of the object.
	 */
	boolean value() default true;

	/**
	 * Determines if this method will be included in the serialized form of the object
	 * if the returned object is empty/null.
	 */
	boolean empty() default true;

	/**
	 * Determines if this method will be included in the serialized form of the object
	 * if the returned object is null.
	 */
	boolean nil() default false;

	/**
	 * The property name assigned to the result of this method in the serialized form.
	 */
	String name() default "";
}
