/*
 * Lets an implementer expose and replace its Configuration.
 */
package com.sencha.core.util;

public interface Configurable {
	public Configuration getConfiguration();

	public void setConfiguration(Configuration configuration);
}
