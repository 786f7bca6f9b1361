/*
 * Condition script that is true on any platform Util.isWindows does not report as Windows, boxed
 * through PrimitiveWrapper so evaluate can return it as an Object.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_7 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction installAction) throws Exception {
        return !Util.isWindows();
    }

    /**
     * Both casts run on every call, so an args array in the wrong order or shorter than two fails
     * here.
     */
    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
