/*
 * Condition script that returns true only when Util.isWindows reports Windows, wrapped as an
 * Object by PrimitiveWrapper for whoever calls evaluate.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_6 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction installAction) throws Exception {
        return Util.isWindows();
    }

    /**
     * args must hold the InstallerContext at index 0 and the InstallAction at index 1, or the
     * casts throw before eval runs, even though eval uses neither.
     */
    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
