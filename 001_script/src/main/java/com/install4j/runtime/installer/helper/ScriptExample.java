/*
 * Example that plays the install4j host's part: it builds an installer context with an
 * installation directory and a few components, evaluates each installer script through Script,
 * and prints each result and the components' selection. It sits in Script's package to reach the
 * protected evaluate.
 *
 * Usage: ScriptExample [installDir]   (default /opt/app; script 2 reads -Dall, script 9 reads PATH)
 */
package com.install4j.runtime.installer.helper;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;

public class ScriptExample {
    public static void main(String[] args) throws Exception {
        InstallerContext context = new InstallerContext();
        context.setVariable("sys.installationDir", args.length > 0 ? args[0] : "/opt/app");
        context.getInstallationComponents().add(new InstallationComponentSetup("core", true));
        context.getInstallationComponents().add(new InstallationComponentSetup("docs", false));
        context.getInstallationComponents().add(new InstallationComponentSetup("samples", false));
        InstallAction action = new InstallAction() {};
        printSelection(context);

        for (int n : new int[] { 2, 6, 7, 8, 9, 1 }) {
            Script script = (Script) Class.forName("com.install4j.script.I4jScript_Internal_" + n)
                    .getDeclaredConstructor().newInstance();
            System.out.println("I4jScript_Internal_" + n + " = " + script.evaluate(new Object[] { context, action }));
        }
        printSelection(context);
    }

    private static void printSelection(InstallerContext context) {
        for (InstallationComponentSetup component : context.getInstallationComponents()) {
            System.out.println("component " + component.getName() + " selected = " + component.isSelected());
        }
    }
}
