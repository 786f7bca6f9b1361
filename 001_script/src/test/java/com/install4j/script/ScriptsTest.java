/*
 * Tests the generated installer scripts: one runs ScriptExample in a child JVM and checks its
 * output, and the others evaluate scripts directly with a shared context and a null action.
 */
package com.install4j.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.ScriptExample;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ScriptsTest {
    /**
     * Read when each test instance is created, before any test changes os.name, so restore can put
     * it back.
     */
    private final String _osName = System.getProperty("os.name");
    private final InstallerContext _context = new InstallerContext();

    /**
     * Runs after each test so that changed properties do not leak into the next one.
     */
    @AfterEach
    public void restore() {
        System.setProperty("os.name", _osName);
        System.clearProperty("all");
    }

    @Test
    public void exampleRunsEveryScriptAgainstPathAndAll() throws Exception {
        // The child JVM gets all set to yes and this test's classpath, where the script classes
        // are found.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dall=yes",
                "-cp", System.getProperty("java.class.path"), ScriptExample.class.getName(), "/opt/app");
        // Adds the installation directory's parent to the inherited PATH that script 9 reads.
        pb.environment().put("PATH", System.getenv("PATH") + File.pathSeparator + "/opt/app/..");
        Process process = pb.redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        assertTrue(out.contains("I4jScript_Internal_2 = true"), out);
        assertTrue(out.contains("I4jScript_Internal_9 = false"), out);
        // The last line comes from the final printSelection, which runs after script 1; samples
        // started unselected.
        assertTrue(out.endsWith("component samples selected = true" + System.lineSeparator()), out);
    }

    @Test
    public void script1SelectsEveryComponent() throws Exception {
        assertEquals(true, new I4jScript_Internal_1().evaluate(new Object[] { _context, null }));
        // The first call saw an empty list; one unselected component is then added, and the second
        // call must select it.
        _context.getInstallationComponents().add(new InstallationComponentSetup("docs", false));
        new I4jScript_Internal_1().evaluate(new Object[] { _context, null });
        assertTrue(_context.getInstallationComponents().iterator().next().isSelected());
    }

    @Test
    public void script2ReadsAllProperty() throws Exception {
        assertEquals(false, eval(new I4jScript_Internal_2()));
        // Pairs of property value and expected result; 00 gives true though 0 gives false.
        String[][] cases = { { "No", "false" }, { "FALSE", "false" }, { "0", "false" }, { "00", "true" }, { "yes", "true" } };
        for (String[] c : cases) {
            System.setProperty("all", c[0]);
            assertEquals(Boolean.valueOf(c[1]), eval(new I4jScript_Internal_2()), c[0]);
        }
    }

    @Test
    public void platformScriptsFollowOsName() throws Exception {
        _context.setVariable("sys.installationDir", "/no/such/dir");
        // Under each os.name, script 6 gives the opposite of scripts 7, 8 and 9.
        System.setProperty("os.name", "Windows 11");
        assertEquals(true, eval(new I4jScript_Internal_6()));
        assertEquals(false, eval(new I4jScript_Internal_7()));
        assertEquals(false, eval(new I4jScript_Internal_8()));
        assertEquals(false, eval(new I4jScript_Internal_9()));
        System.setProperty("os.name", "Linux");
        assertEquals(false, eval(new I4jScript_Internal_6()));
        assertEquals(true, eval(new I4jScript_Internal_7()));
        assertEquals(true, eval(new I4jScript_Internal_8()));
        assertEquals(true, eval(new I4jScript_Internal_9()));
    }

    private Object eval(com.install4j.runtime.installer.helper.Script script) throws Exception {
        // Reflection reaches the protected evaluate; the cast to Object passes the array as the
        // single argument rather than spreading it as varargs.
        return script.getClass().getDeclaredMethod("evaluate", Object[].class).invoke(script, (Object) new Object[] { _context, null });
    }
}
