/*
 * Selects every installation component the installer context reports, then returns true, boxed by
 * PrimitiveWrapper so evaluate can hand it back as an Object.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.Iterator;

public class I4jScript_Internal_1 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction installAction) throws Exception {
        Iterator<? extends InstallationComponentSetup> iterator = context.getInstallationComponents().iterator();
        // Each component is set selected whatever its earlier state; with no components the loop
        // does nothing and true is still returned.
        while (iterator.hasNext()) {
            iterator.next().setSelected(true);
        }
        return true;
    }

    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
