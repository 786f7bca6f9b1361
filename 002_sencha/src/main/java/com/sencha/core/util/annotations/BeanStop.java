package com.sencha.core.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The <code>BeanStop</code> annotation is used to mark a class that should
 * stop pack/unpack operations by a bean packer/unpacker
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BeanStop
{
	/**
	 * If true treat the class annotated with {@link BeanStop} as a leaf
	 * i.e. do not pack or unpack information from this object.
	 */
	boolean inclusive() default false;
}
