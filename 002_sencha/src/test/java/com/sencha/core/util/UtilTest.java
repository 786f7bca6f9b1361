/*
 * Exercises small utility classes against tiny inputs: bean property discovery limited by an
 * annotation, access auditing and reference expansion in configuration maps, filtered tree
 * copying, name and constructor lookup, enum constant annotations, JSON null handling, hex output,
 * char conversion and charset sniffing. The nested types exist only as fixtures for these checks,
 * and the temp directory gives the copy test a fresh tree for each run.
 */
package com.sencha.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sencha.core.util.annotations.BeanStop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilTest {
    public static class Base {
        public String hidden;
    }

    /**
     * With inclusive set here, the expected entry holds this class's own field but nothing
     * declared in Base.
     */
    @BeanStop(inclusive = true)
    public static class Stop extends Base {
        public String kept;
    }

    public static class Two {
        public Two() {
        }

        public Two(String text) {
        }
    }

    /**
     * The constant carries one annotation and toString differs from the name, so lookups must go
     * by the constant itself, not its text.
     */
    public enum Labelled {
        @Deprecated
        ONE;

        @Override
        public String toString() {
            return "the one";
        }
    }

    public static class Holder {
        public Labelled label = Labelled.ONE;
    }

    /**
     * JUnit fills this with a fresh directory for each test method.
     */
    @TempDir
    Path _dir;

    @Test
    public void beansAndConfigObjectsSeeTheRightProperties() {
        Beans.Entry entry = Beans.getInstance().getEntry(Stop.class);
        assertNotNull(entry.getProperty("kept"));
        assertNull(entry.getProperty("hidden"));

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("used", 1);
        map.put("unused", 2);
        ConfigObject config = new ConfigObject(map);
        // Reading "used" marks it, so the audit afterwards reports only the key never read.
        config.get("used");
        List<String> unused = new ArrayList<>();
        config.audit((key, value) -> unused.add(key));
        assertEquals(List.of("unused"), unused);
    }

    @Test
    public void propertyReferencesExpand() {
        Configuration config = new Configuration();
        config.set("a", "${b}");
        config.set("b", "${a}");
        // Each value refers to the other, so expanding either one loops and is expected to throw.
        assertThrows(RuntimeException.class, () -> config.getRawData().get("a").expand());
        // Replacing b's reference with plain text breaks the cycle, so a now expands to "x"
        // through b.
        config.getRawData().get("b").setValue("x");
        assertEquals("x", config.getRawData().get("a").expand());

        config.set("none", null);
        // A key set to null expands to the text "null" inside the brackets.
        assertEquals("[null]", ConfigurationProperty.replaceReferences("[${none}]", config));
        // A "${" with no closing brace is left as written.
        assertEquals("a${b", ConfigurationProperty.replaceReferences("a${b", config));
    }

    @Test
    public void copyTreeCreatesTheTargetAndFiltersEveryLevel() throws Exception {
        Path src = Files.createDirectories(_dir.resolve("src/sub"));
        Files.writeString(_dir.resolve("src/a.txt"), "a");
        Files.writeString(src.resolve("b.txt"), "b");
        Files.writeString(src.resolve("c.log"), "c");
        File target = _dir.resolve("target").toFile();

        // The filter must accept directories or copyTree would never descend into sub; the target
        // does not exist beforehand, so copyTree is expected to create it, and c.log is dropped by
        // the same filter one level down.
        com.sencha.core.util.Files.copyTree(_dir.resolve("src").toFile(), target,
            file -> file.isDirectory() || file.getName().endsWith(".txt"));
        assertTrue(new File(target, "a.txt").isFile());
        assertTrue(new File(target, "sub/b.txt").isFile());
        assertFalse(new File(target, "sub/c.log").exists());
    }

    @Test
    public void lookupsByNameAndType() throws Exception {
        List<NamedObject> commands = Arrays.asList(
            new NamedObject("build-a"), new NamedObject("build-b"), new NamedObject("build"));
        // "build" is a prefix of the other two names, yet the exact match is the one returned.
        assertEquals("build", NamedObject.lookup(commands, "build").getName());

        // Two has two constructors; the parameter types pick the one taking a String.
        assertEquals(1, Reflections.getConstructor(Two.class.getName(), Two.class.getClassLoader(), new Class[] {String.class})
            .getParameterCount());

        // The one annotation found is @Deprecated on ONE, which is kept at run time.
        assertEquals(1, Meta.getEnumConstantAnnotations(Labelled.ONE).length);
        // An explicit JSON null overwrites the field's ONE default.
        assertNull(Json.parse(Holder.class, "{\"label\": null}").label);
    }

    @Test
    public void conversionsAndDeclaredCharsets() {
        // Each byte gives two lowercase digits, and 0xa0 counts as unsigned: {0x1f, 0xa0} gives
        // "1f" + "a0".
        assertEquals("1fa0", Strings.toHex(new byte[] {0x1f, (byte) 0xa0}));
        assertEquals(Character.valueOf('x'), Converter.convert('x', char.class));
        // With the flag false the encoding comes from the XML declaration; with it true, from the
        // HTML meta charset.
        assertEquals("ISO-8859-1", Strings.findCharset(
            "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a/>".getBytes(StandardCharsets.UTF_8), false));
        assertEquals("windows-1252", Strings.findCharset(
            "<html><head><meta charset=\"windows-1252\"></head></html>".getBytes(StandardCharsets.UTF_8), true));
    }
}
