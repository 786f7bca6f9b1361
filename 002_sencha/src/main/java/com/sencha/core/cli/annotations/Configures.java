/*
 * Runtime-visible annotation naming the command property that supplies an execute parameter.
 */
package com.sencha.core.cli.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Configures
{
	String value();
}
