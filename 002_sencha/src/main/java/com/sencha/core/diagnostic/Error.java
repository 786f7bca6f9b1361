/*
 * Runtime-visible annotation carrying the error code of a message constant; it registers the message at error level.
 * MessageManager reads it when it registers the constants of its message enum.
 */
package com.sencha.core.diagnostic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Error
{
	int value();
}
