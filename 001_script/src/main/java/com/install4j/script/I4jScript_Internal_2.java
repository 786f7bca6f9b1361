/*
 * Reads the system property all and reports whether it is set to a value that does not read as
 * false, no or zero, boxed for the evaluate entry point.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_2 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction installAction) throws Exception {
        String all = System.getProperty("all");
        // Unset gives false; a value starting with f or n in any case, or exactly "0", gives
        // false, so "No" or "FALSE" fail while "true" or "1" pass.
        return all != null && !(all.toLowerCase().startsWith("f") || all.toLowerCase().startsWith("n") || all.equals("0"));
    }

    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
