/*
 * Works out file-system locations from where a class was loaded. getResourceUrl turns the URL of a
 * class's own .class resource into the URL of a resource relative to the classpath root or to the
 * class's package folder. getBaseDir passes it "/" and reduces the result to a decoded directory
 * path, using the jar's folder when the class comes from a jar. The remaining methods start from
 * that base directory, or from the user's home directory, and append any given path parts.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExArg;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class Locator {
    public static URL getResourceUrl(Class load, String resource) {
        // The class file's path inside its root, e.g. class a.b.C gives "a/b/C.class".
        String absPath = load.getName().replace('.', '/') + ".class";

        URL result = load.getClassLoader().getResource(absPath); 
        
        String tmp = result.toString();
        
        try {
            // A leading slash strips the whole class path from the URL, leaving the root. For
            // example, "file:/x/classes/a/b/C.class" with "/res.txt" gives
            // "file:/x/classes/res.txt".
            if (resource.startsWith("/")) {
                tmp = tmp.substring(0, tmp.length() - absPath.length());
                resource = resource.substring(1);
            } else {
                // Keeps only "C.class", so only the file name is stripped and the resource
                // resolves beside the class, e.g. "res.txt" gives "file:/x/classes/a/b/res.txt".
                absPath = absPath.substring(absPath.lastIndexOf('/')+1);

                tmp = tmp.substring(0, tmp.length() - absPath.length());
            }

            result = new URL(tmp + resource);
        } catch (Exception e) {
            // Any failure while building the URL is rethrown as ExArg carrying the resource path.
            throw new ExArg(e, "Invalid resource path '{0}'", resource);
        }
        
        return result;
    }
    
    public static String getBaseDir(Class cls) {
        URL base = getResourceUrl(cls, "/");
        String path = base.getPath();
        
        // jar:file:/C:/.../Archive.jar!/
        if ("jar".equals(base.getProtocol())) {
            // For a jar URL the path reads like "file:/C:/dir/Archive.jar!/". Cutting at "!/" and
            // then after the last slash leaves "file:/C:/dir/", and removing "file:" and extra
            // leading slashes gives "/C:/dir/".
            path = path.substring(0, path.indexOf("!/"));
            path = path.substring(0, path.lastIndexOf('/') + 1);
            if (path.startsWith("file:")) {
                path = path.substring(5);
                while (path.startsWith("//")){
                    path = path.substring(1);
                }
            }
        } else {
            int idx = path.lastIndexOf("test-classes");
            
            if (idx < 0) {
                idx = path.lastIndexOf("classes");
            }
        }
        
        // A drive-letter path such as "/C:/dir/" loses its leading slash and becomes "C:/dir/", as
        // the pattern below defines.
        if (_windowPathRe.matcher(path).matches()) {
            path = path.substring(1);
        }
        
        try {
            // URL escapes such as %20 are decoded, so the result is a plain file-system path; a
            // '+' is a plain character in a URL path, so it is escaped to survive the form decoder.
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            throw new BasicException(e);
        }
        return path;
    }
    
    public static File getAllVersionsDir(String... parts) {
        // Goes one level above the base directory; a null parts array appends nothing.
        File dir = getBaseFile().getParentFile();
        
        if (parts != null) {
            for (String part : parts) {
                dir = new File(dir, part);
            }
        }
        
        return dir;
    }
    
    public static String getBaseDir() {
        return getBaseDir(Locator.class);
    }
    
    public static File getBaseFile(Class cls) {
        return new File(getBaseDir(cls));
    }
    
    public static File getBaseFile(String... parts) {
        File dir = new File(getBaseDir());
        
        if (parts != null) {
            for (String part : parts) {
                dir = new File(dir, part);
            }
        }
        
        return dir;
    }
    
    public static File getExtensionsDir(String... parts) {
        File dir = new File(getBaseFile(), "extensions");
        
        // Only the "extensions" directory itself is created here; any appended parts are left
        // uncreated.
        dir.mkdirs();
        
        if (parts != null) {
            for (String part : parts) {
                dir = new File(dir, part);
            }
        }
        
        return dir;
    }
    
    public static String getTestDir() {
        String dir = getBaseDir();
        
        // Two levels above the base directory, canonicalised so the ".." segments are resolved.
        File file = new File(dir, "../../test-files");
        
        return Paths.getCanonicalPath(file);
    }
    
    public static String getTestTempDir() {
        return getTestTempDir(null);
    }
    
    public static String getTestTempDir(String subdir) {
        String dir = getBaseDir();
        
        File file = new File(dir, "../../build/test-temp");
        
        File tmp = file;
        // A null subdir returns the test-temp directory itself.
        if (subdir != null) {
            tmp = new File(file, subdir);
        }
        
        return Paths.getCanonicalPath(tmp);
    }
    
    public static File getUserDir(String... parts) {
        String homeDir = System.getProperty("user.home");
        
        // Returns null when the user.home property is not set, so callers must handle a null File.
        if (homeDir == null) {
            return null;
        }
        
        // Results sit under <home>/.sencha/cmd, followed by any parts in order.
        File dir = new File(new File(homeDir, ".sencha"), "cmd");
        
        if (parts != null) {
            for (String part : parts) {
                dir = new File(dir, part);
            }
        }
        
        return dir;
    }

    /**
     * Matches a slash, one letter, a colon and a slash at the start of a path, case-insensitively.
     */
    private static final Pattern _windowPathRe =
            Pattern.compile("^\\/[a-z]\\:\\/.*$", Pattern.CASE_INSENSITIVE);
}
