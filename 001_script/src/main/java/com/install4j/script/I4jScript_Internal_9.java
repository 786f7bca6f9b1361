/*
 * Returns true on systems other than Windows when the PATH environment variable lacks the
 * installation directory followed by "/.."; on Windows it returns false.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_9 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction installAction) throws Exception {
        // The && stops early on Windows, so PATH and sys.installationDir are read only elsewhere;
        // the match is a plain substring test, so with /opt/app the result is true unless PATH
        // contains /opt/app/.. somewhere.
        return !Util.isWindows() && !System.getenv("PATH").contains((String) context.getVariable("sys.installationDir") + "/..");
    }

    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
