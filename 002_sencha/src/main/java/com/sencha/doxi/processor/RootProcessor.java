/*
 * Base for processors confined to the single "root" context; isRootContext compares the builder's
 * current context name with it.
 */
package com.sencha.doxi.processor;

public abstract class RootProcessor<ContextData,ScopeData> extends
	DefaultProcessor<ContextData,ScopeData>
{
    @Override
	public String[] getContexts() {
		return _rootContext;
	}

	protected boolean isRootContext() {
		return getBuilder().getCurrentContext().getName().equals("root");
	}
	
	private static final String[] _rootContext = new String[] { "root" };
}
