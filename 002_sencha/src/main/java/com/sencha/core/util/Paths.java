/*
 * Static file-system path helpers built around a lexical canonicalizer: getCanonicalPath(File)
 * makes a path absolute against the working directory, converts every slash and backslash to the
 * platform separator and resolves "." and ".." without touching the disk. Most other helpers route
 * through it: normalizePath, the relative-path builder, the equality test, the parent lookups and
 * the directory-creation helpers. Other helpers join paths, handle extensions, check existence and
 * classify inputs as remote. The class keeps no state apart from a trace logger.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExState;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Stack;

import org.slf4j.Logger;

/**
 * General purpose operations on file system entities and paths.
 *
 */
public class Paths
{
    /**
     * Get the extension of a file.
     * 
	 * @param file The file
	 * @return The extension (without the leading period) or null if none
	 */
	public static String getExtension(File file) {
		// Only the last name component is examined, so dots in directory names never count.
		String name = file.getName();
	    
	    int dot = name.lastIndexOf('.');
	    
	    // dot > 0 means a name whose only dot is its first character, such as ".profile", has no
	    // extension; "lib.min.js" yields "js".
	    if(dot > 0) {
	        return name.substring(dot + 1);
	    }
	    
	    return null;
	}
	
	
	/**
     * Check if a file has a specific extension
     * @param file The file have extension
     * @param ext The expected extension
     * @return TRUE if the file has the provided extension, otherwise FALSE
     */
    public static boolean hasExtension(File file, String ext) {
        String extension = getExtension(file);

        // A file without an extension yields null here, and equalsIgnoreCase(null) is false; ext
        // must be non-null, and "JS" matches "app.js".
        return ext.equalsIgnoreCase(extension);
    }

    /**
     * Apply a default extension if none exists for a given file.
     * 
     * @param file The file
     * @param defaultExt The extension
     * @return The input file if it has an extension or the default extension applied to the file
     */
    public static File applyDefaultExt(File file, String defaultExt) {
        // An existing file is returned unchanged even without an extension.
        if(!file.exists()) {        
            String name = file.getName();
            
            // Only apply the default when the name has no extension
            if(name.indexOf('.') < 0) {
                // defaultExt is appended verbatim to the absolute path, so it must carry its own
                // dot: "build" with ".xml" becomes build.xml in the working directory. A
                // leading-dot name such as ".profile" counts as having an extension here, unlike
                // in getExtension.
                return new File(file.getAbsolutePath() + defaultExt);
            }
        }
        
        return file;
    }
    
    
    /**
     * Ensure that the directories of a given path exist.
     * <p>
     * Note that it is not an error to provide a file instance that represents a directory
     * @param path The path to ensure
     * @param policy Whether to create the path or require that it already exists
     * @return TRUE if a directory was created or FALSE otherwise
     */
    public static boolean ensurePathExists(File path, CreatePolicy policy) {
        boolean created = false;
        // Lexical canonical form, absolute and without "." or "..", computed without the file
        // system; a path that climbs above its root raises ExState.
        path = getCanonicalFile(path);
        
        switch(policy) {
        // Never creates anything: a missing path raises ExNotFound and an existing one returns
        // false.
        case MUST_EXIST:
            if(path != null && !path.exists()) {
                throw new ExNotFound("Parent directory did not exist : {0}", path.getPath());
            }
            break;
            
        case CREATE:
            // mkdirs returns false both when the directory already exists and when it could not be
            // made (for example when a regular file sits at the path), so false does not signal an
            // error.
            created = path.mkdirs();
            break;
        }
        
        // A policy matching neither case leaves created false.
        return created;
    }
    
    

    /**
     * Ensure that the directories of a given path exist.
     * <p>
     * Note that it is not an error to provide a file instance that represents a directory
     * @param path The path to ensure
     * @return TRUE if a directory was created or FALSE if it exists
     */
    public static boolean ensurePathExists(File path) {
        // Defaults to CREATE.
        return ensurePathExists(path, CreatePolicy.CREATE);
    }
    

    /**
     * Ensure that the directories of a given path exist.
     * <p>
     * Note that it is not an error to provide a file instance that represents a directory
     * @param path The path to ensure
     * @param policy Whether to create the path or require that it already exists
     * @return TRUE if a directory was created or FALSE otherwise
     */
    public static boolean ensurePathExists(String path, CreatePolicy policy) {
        // A relative string is resolved against the working directory during canonicalization.
        return ensurePathExists (new File(path), policy);
    }
    

    /**
     * Ensure that the directories of a given path exist.
     * <p>
     * Note that it is not an error to provide a file instance that represents a directory
     * @param path The path to ensure
     * @return TRUE if a directory was created or FALSE if it exists
     */
    public static boolean ensurePathExists(String path) {
        return ensurePathExists(new File(path));
    }
    
	
	/**
	 * Ensure that the parent directories of a given file exist.
	 * <p>
	 * Note that it is not an error to provide a file instance that represents a directory
	 * @param file The file to create
	 * @param policy Whether to create the parent or require that it already exists
	 * @return TRUE if a directory was created or FALSE otherwise
	 */
	public static boolean ensureParentExists(File file, CreatePolicy policy) {
	    // Canonicalizing before taking the parent matters: "out/../x.txt" yields the working
	    // directory as parent instead of "out/..".
	    File parent = getCanonicalFile(file).getParentFile();
	    // The parent is then created or checked under the same policy.
	    return ensurePathExists(parent, policy);
	}


    /**
     * Ensure that the parent directories of a given file exist.
     * <p>
     * Note that it is not an error to provide a file instance that represents a directory
     * @param file The file to create
     * @return TRUE if a directory was created or FALSE if it exists
     */
    public static boolean ensureParentExists(File file) {
        // Defaults to CREATE.
        return ensureParentExists(file, CreatePolicy.CREATE);
    }


    /**
     * Ensure that the parent directories of a given file exist.
     * @param path The file to create
     * @param policy Whether to create the parent or require that it already exists
     * @return TRUE if a directory was created or FALSE otherwise
     */
    public static boolean ensureParentExists(String path, CreatePolicy policy) {
        return ensureParentExists(new File(path), policy);
    }
	
	
    /**
     * Ensure that the parent directories of a given file exist.
     * @param path The file to create
     * @return TRUE if a directory was created or FALSE if it exists
     */
    public static boolean ensureParentExists(String path) {
        return ensureParentExists(new File(path));
    }
    
	
	
	/**
	 * Perform a "best-effort" comparison of two file instances.  The following tests
	 * are made in order until one succeeds:
	 * <ol>
	 * <li>Same instance
	 * <li>One instance, not other is null
	 * <li>Coincident toString() representations
	 * <li>Coincident canonical paths
	 * </ol>
	 * 
	 * @param f1 First file instance
	 * @param f2 Second file instance
	 * @return true if they represent same path or false otherwise
	 */
	public static boolean isEqual(File f1, File f2) {
		// Identity shortcut, which also covers two nulls.
		if(f1 == f2) {
			return true;
		}
		
		if(f1 == null) {
			return (f2 == null);
		}
		
		if(f2 == null) {
			return false;
		}
		
		// Cheap textual comparison before the canonical one.
		String s1 = f1.toString();
		String s2 = f2.toString();
		
		if(s1.equals(s2)) {
			return true;
		}
		
		// Canonical paths come from this class's lexical canonicalizer, so "a/./b" and "a/b"
		// compare equal, but symbolic links are not resolved and the comparison is case-sensitive;
		// a path climbing above its root raises ExState.
		s1 = getCanonicalPath(f1);
		s2 = getCanonicalPath(f2);
		
		return s1.equals(s2);
	}

    /**
     * Normalizes s path by making sure that all directory separators are 
     * pointing in the same direction AND that there are no duplicate
     * separators.
     * 
     * @param path The file system path to normalize
     * @return The normalized version of path
     */
    public static String normalizePath(String path) {
        // Does more than its description: through getCanonicalPath(String) it converts both
        // separator kinds, makes the path absolute against the working directory and resolves "."
        // and "..". With /tmp as working directory on Unix, "x\\..\\y" becomes "/tmp/y".
        return getCanonicalPath(path);
    }

    /**
     * Get s relative path that will allow an entity at the targetPath to be
     * loaded from the point of the basePath using s relative version of the
     * targetPath.  This is typically used to rewrite paths in locap href
     * usages during document re-writing.
     * <p>
     *     Given the following input parameters:
     *     <pre>
     *     <table border="1" style="text-align: center" cellspacing="1">
     *         <tr style="font-weight: bold">
     *            <td>targetPath</td>
     *            <td>basePath</td>
     *            <td>Result</td>
     *         </tr>
     *         <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two</td>
     *             <td>three</td>
     *         </tr>
     *         <tr>
     *             <td>/one/three</td>
     *             <td>/one/two/three</td>
     *             <td>../../three</td>
     *         </tr>
     *          <tr>
     *             <td>/one/two/three</td>
     *             <td>/two/one</td>
     *             <td>../../one/two/three</td>
     *         </tr>
     *             <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two/four</td>
     *             <td>../three</td>
     *         </tr>
     *     </table>
     *     </pre>
     * </p>
     *
     * @param basePath The path to the entity containing the target path (s file or directory)
     * @param targetPath The path to be quoted relative from the basePath.
     * @param targetPathFile Whether targetPath refers to a file (no trailing separator is returned)
     * @return A relative path to reach the targetPath from basePath
     */
    public static String getRelativePath(File basePath, File targetPath, boolean targetPathFile)
    {
        // Converts both File arguments to strings and delegates to the string form.
        return getRelativePath(basePath.toString(), targetPath.toString(), targetPathFile);
    }


    /**
     * Get s relative path that will allow an entity at the targetPath to be
     * loaded from the point of the basePath using s relative version of the
     * targetPath.  This is typically used to rewrite paths in locap href
     * usages during document re-writing.
     * <p>
     *     Given the following input parameters:
     *     <pre>
     *     <table border="1" style="text-align: center" cellspacing="1">
     *         <tr style="font-weight: bold">
     *            <td>targetPath</td>
     *            <td>basePath</td>
     *            <td>Result</td>
     *         </tr>
     *         <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two</td>
     *             <td>three</td>
     *         </tr>
     *         <tr>
     *             <td>/one/three</td>
     *             <td>/one/two/three</td>
     *             <td>../../three</td>
     *         </tr>
     *          <tr>
     *             <td>/one/two/three</td>
     *             <td>/two/one</td>
     *             <td>../../one/two/three</td>
     *         </tr>
     *             <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two/four</td>
     *             <td>../three</td>
     *         </tr>
     *     </table>
     *     </pre>
     * </p>
     *
     * @param basePath The path to the entity containing the target path (s file or directory)
     * @param targetPath The path to be quoted relative from the basePath.
     * @param targetPathFile Whether targetPath refers to a file (no trailing separator is returned)
     * @return A relative path to reach the targetPath from basePath
     */
    public static String getRelativePath(String basePath, File targetPath, boolean targetPathFile)
    {
        // Converts the target File to a string and delegates to the string form.
        return getRelativePath(basePath, targetPath.toString(), targetPathFile);
    }


    /**
     * Get s relative path that will allow an entity at the targetPath to be
     * loaded from the point of the basePath using s relative version of the
     * targetPath.  This is typically used to rewrite paths in locap href
     * usages during document re-writing.
     * <p>
     *     Given the following input parameters:
     *     <pre>
     *     <table border="1" style="text-align: center" cellspacing="1">
     *         <tr style="font-weight: bold">
     *            <td>targetPath</td>
     *            <td>basePath</td>
     *            <td>Result</td>
     *         </tr>
     *         <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two</td>
     *             <td>three</td>
     *         </tr>
     *         <tr>
     *             <td>/one/three</td>
     *             <td>/one/two/three</td>
     *             <td>../../three</td>
     *         </tr>
     *          <tr>
     *             <td>/one/two/three</td>
     *             <td>/two/one</td>
     *             <td>../../one/two/three</td>
     *         </tr>
     *             <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two/four</td>
     *             <td>../three</td>
     *         </tr>
     *     </table>
     *     </pre>
     * </p>
     *
     * @param basePath The path to the entity containing the target path (s file or directory)
     * @param targetPath The path to be quoted relative from the basePath.
     * @param targetPathFile Whether targetPath refers to a file (no trailing separator is returned)
     * @return A relative path to reach the targetPath from basePath
     */
    public static String getRelativePath(File basePath, String targetPath, boolean targetPathFile)
    {
        // Converts the base File to a string and delegates to the string form.
        return getRelativePath(basePath.toString(), targetPath, targetPathFile);
    }


    /**
     * Get s relative path that will allow an entity at the targetPath to be
     * loaded from the point of the basePath using s relative version of the
     * targetPath.  This is typically used to rewrite paths in locap href
     * usages during document re-writing.
     * <p>
     *     Given the following input parameters:
     *     <pre>
     *     <table border="1" style="text-align: center" cellspacing="1">
     *         <tr style="font-weight: bold">
     *            <td>targetPath</td>
     *            <td>basePath</td>
     *            <td>Result</td>
     *         </tr>
     *         <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two</td>
     *             <td>three</td>
     *         </tr>
     *         <tr>
     *             <td>/one/three</td>
     *             <td>/one/two/three</td>
     *             <td>../../three</td>
     *         </tr>
     *          <tr>
     *             <td>/one/two/three</td>
     *             <td>/two/one</td>
     *             <td>../../one/two/three</td>
     *         </tr>
     *             <tr>
     *             <td>/one/two/three</td>
     *             <td>/one/two/four</td>
     *             <td>../three</td>
     *         </tr>
     *     </table>
     *     </pre>
     * </p>
     *
     * @param basePath The path to the entity containing the target path (s file or directory)
     * @param targetPath The path to be quoted relative from the basePath; an existing file yields no trailing separator.
     * @return A relative path to reach the targetPath from basePath
     */
    public static String getRelativePath(File basePath, File targetPath) {
        // Without an explicit flag, the target's file-ness is decided by the two-string overload
        // below.
        return getRelativePath(basePath.toString(), targetPath.toString());
    }


    public static String getRelativePath(String basePath, File targetPath) {
        return getRelativePath(basePath, targetPath.toString());
    }


    public static String getRelativePath(File basePath, String targetPath) {
        return getRelativePath(basePath.toString(), targetPath);
    }


    public static String getRelativePath(String basePath, String targetPath) {
        // The target counts as a file only when it exists on disk as a regular file, so a target
        // that does not exist gets a trailing separator.
        return getRelativePath(basePath, targetPath, new File(targetPath).isFile());
    }


    /**
     * Get s relative path that will allow an entity at the targetPath to be
     * loaded from the point of the basePath using s relative version of the
     * targetPath.  This is typically used to rewrite paths in locap href
     * usages during document re-writing.
     * <p>
     *     Given the following input parameters:
     *     s2="two/three/file.xxx", s1="foo/bar" returns s: "../../two/three/file.xxx"
     * </p>
     *
     * @param basePath The path to the entity containing the target path (s file or directory)
     * @param targetPath The path to be quoted relative from the basePath.
     * @param targetPathFile Whether targetPath refers to a file (no trailing separator is returned)
     * @return A relative path to reach the targetPath from basePath
     */
    public static String getRelativePath(String basePath, String targetPath, boolean targetPathFile) {
        // Both sides are made absolute against the same working directory and cleaned of "." and
        // "..", so relative inputs line up before elements are compared.
        basePath = normalizePath(basePath);
        targetPath = normalizePath(targetPath);

        String[] basePaths = split(basePath);
        String[] targetPaths = split(targetPath);

        int min = Math.min(basePaths.length, targetPaths.length);

        int matchDepth = 0;
        int upDepth = 0;

        // Find matching leading elements.  This allows us to determine the starting point for s relative
        // path as well as how deep we need to go "up"
        for(int i = 0; i < min; i++) {
            // Counts the common leading run only; matching stops at the first differing element,
            // and the comparison is case-sensitive.
            if(basePaths[i].equals(targetPaths[i])) {
                matchDepth++;
            }
            else {
                break;
            }
        }

        // Every base element outside the common run costs one "..". The base is always treated as
        // a directory, so a file base counts its own name: base /a/b/page.html with target
        // /a/b/img.png gives "../img.png".
        upDepth = basePaths.length - matchDepth;

        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < upDepth; i++) {
            // Trace for base /one/two/three and target /one/three: the common run ends after
            // "one", upDepth is 2, and the loops build "../../three/" before any trimming.
            sb.append("..").append(File.separator);
        }

        for(int i = matchDepth; i < targetPaths.length; i++) {
            // Every remaining target element is followed by a separator, the last one included.
            sb.append(targetPaths[i]).append(File.separator);
        }

        String relpath = sb.toString();

        // We will always add the file separator to the directory, but we should not return that to the
        // caller
        if(targetPathFile && relpath.endsWith(File.separator)) {
            // The separator is a single character, so dropping one character removes it; the
            // result uses the platform separator, e.g. "..\\three" on Windows.
            relpath = relpath.substring(0, relpath.length() - 1);
        }

        return relpath;
    }

    /**
     * Get the current working directory FQ path (canonical)
     * @return The directory
     */
    public static String getCurrentDirectory() {
        try {
            // Unlike this class's lexical getCanonicalPath, File.getCanonicalPath consults the
            // file system; its IOException is rethrown wrapped in BasicException.
            File cwd = new File(".");
            return cwd.getCanonicalPath();
        }
        catch(IOException ex) {
            throw new BasicException(ex);
        }
    }


    /**
     * Get a canonical path (without '.' or '..' elements) for the input path.  Note that the
     * supplied path does not need to exist for this to succeed.
     * @param path The path for which a canonical version will be generated.
     * @return The canonical path
     */
    public static String getCanonicalPath(String path) {
        // The guard skips building the log call when trace output is disabled.
        if(_logger.isTraceEnabled()) {
            _logger.trace("Getting canonical path for : '{}'", path);
        }
        
        // Separators are converted before the File is built, so backslash input works on Unix and
        // forward slashes on Windows.
        return getCanonicalPath(new File(normalizePathCharacters(path)));
    }

    public static File getCanonicalFile(String path) {
        return getCanonicalFile(new File(path));
    }

    public static File getCanonicalFile(File file) {
        // Wraps the lexical canonical string, so the result is absolute and free of "." and "..".
        return new File(getCanonicalPath(file));
    }

    /**
     * Get a canonical path (without '.' or '..' elements) for the input path.  Note that the
     * supplied path does not need to exist for this to succeed.  Unlike
     * {@link File#getCanonicalPath()}, this does not consult the file system.
     * <p>The algorithm assumes this approach:
     * <ol>
     * <li>Make the input FQ or relative to the cwd
     * <li>Tokenize the input into strings delimited by the platform path separator
     * <li>Create an orderly stack
     * <li>For each input token
     * <ul>
     *   <li><code>.</code>: ignore
     *   <li><code>..</code>: remove top token on stack
     *   <li><i>other</i>: add token to top of stack
     * </ul>
     * <li>Join stack tokens back into s string delimited with the platform path separator
     * </ol>
     * @param path The path for which a canonical version will be generated.
     * @return The canonical path
     */
    public static String getCanonicalPath(File path) {
        // getAbsolutePath resolves a relative path against the working directory; separators are
        // normalized after that so splitting on File.separator sees every element.
        String absPath = normalizePathCharacters(path.getAbsolutePath());

        String[] parts = Strings.split(absPath, File.separator);
        Stack<String> trimmed = new Stack<String>();

        for(String part : parts) {
            // Trace with /tmp as working directory and "foo/./../bar": apart from any root
            // element, the stack goes tmp, tmp foo, unchanged for ".", tmp after "..", then tmp
            // bar, giving /tmp/bar.
            if(".".equals(part)) {
                // Skip this marker
            }
            else if("..".equals(part)) {
                // Step back one
                if(trimmed.isEmpty()) {
                    // A ".." with nothing left to pop cannot be resolved, so ExState is raised
                    // with the absolute path.
                    throw new ExState("Invalid Path : {0}", absPath);
                }

                trimmed.pop();
            }
            else {
                trimmed.push(part);
            }
        }

        // Rebuilds the path from the surviving elements, bottom of the stack first.
        return Strings.join(File.separator, trimmed);
    }

    /**
     * Get a structure that describes the absolute path for the given directory name
     * @param path The path
     * @return The abs path
     */
    public static File getAbsoluteFile(String path) {
        // Built from the canonical string, so "." and ".." are already resolved.
        return new File(getAbsolutePath(path));
    }

    public static String getAbsolutePath(File path) {
        // Unlike the String overload, this is not canonicalized: "." and ".." stay in the result.
        return path.getAbsolutePath();
    }

    /**
     * Obtain the canonical absolute path for the supplied path making sure that all separators are correct.
     * A leading <code>~</code> is replaced by the user's home directory.
     * <p>
     * The absolute path is typically determined with respect to the current working directory.
     * @param arg The argument already prescribed as an element of a path
     * @return A canonical path
     */
    public static String getAbsolutePath(String arg) {
        // Delegates with no file part.
        return getAbsolutePath(arg, null);
    }

    /**
     * Obtain the canonical absolute path for supplied parts making sure that all separators are correct.
     * A leading <code>~</code> in the base is replaced by the user's home directory.
     * <p>
     * The absolute path is typically determined with respect to the current working directory. Just as
     * an example, consider the case where the current working directory is <code>/tmp</code> and the call
     * to this method is: <code>Paths.getAbsolutePath("foo/..", "bar")</code>; the combined path is
     * <code>/tmp/foo/../bar</code> and the final result would be <code>/tmp/bar</code>
     * (since '..' effectively "back-up one" from 'foo').
     * @param base The base already prescribed as an element of a path for the file or path
     * @param file The file or path, may be null or empty
     * @return A canonical path
     */
    public static String getAbsolutePath(String base, String file) {
        // Only a leading "~" in base is expanded, using the user.home system property; the file
        // part is never expanded.
        if(base.startsWith("~")) {
        	base = System.getProperty("user.home") + base.substring(1);
        }
        
        // When Strings.empty reports the file part as empty, base alone is used; otherwise file is
        // resolved as a child of base.
        File f = Strings.empty(file) ? new File(base) : new File(base, file);

        // The joined path is then canonicalized, as in the /tmp/foo/../bar example above.
        return getCanonicalPath(f);
    }

    public static File getParentFile(String path) {
        // Converts the string to a File and delegates to the File overload.
        return getParentFile(new File(path));
    }

    public static File getParentFile(File file) {
        // Canonicalized first, so with /tmp as working directory "a/b/.." resolves to /tmp/a and
        // its parent is /tmp.
        return getCanonicalFile(file).getParentFile();
    }

    public static String getParentPath(String path) {
        // Returns the absolute form of that canonical parent.
        return getParentFile(path).getAbsolutePath();
    }

    public static String getParentPath(File path) {
        return getParentFile(path).getAbsolutePath();
    }

    /**
     * Since shell scripts etc. should be used on all platforms, it is important that
     * file names / directories use the appropriate separators on the target platform.
     * This implies that we should not expect lists, etc with only Windows or only
     * Unix separators to work correctly on either platform.
     * <p>
     * The safe way to process inputs is to translate ALL possible input separators to
     * the platform separator.  This means that any path specification using either form
     * must be translated.
     * <p>
     * To that end, this method provides a central way to resolve path separators.
     *
     * @param input The input
     * @return The input using only the platform separator
     */
    public static String normalizePathCharacters(String input) {
        // On Windows the first replace turns "/" into "\\" and the second changes nothing; on Unix
        // backslashes become "/", so "a\\b/c" becomes "a/b/c".
        input = input.replace("/", File.separator).replace("\\", File.separator);
        return input;
    }

    /**
     * Similar to the standard <code>String.join(CharSequence delimiter, CharSequence... elements)</code>
     * but performs additional path-related character translation to ensure any slash or backslash character
     * is translated to be the <code>File.separator</code>
     * @param elements The path segments
     * @return The path joined using <code>File.separator</code>
     */
    public static String join(String... elements) {
        // Normalization runs over the joined string, so slashes inside elements are converted too:
        // join("a", "b\\c") gives "a/b/c" on Unix.
        return normalizePathCharacters(Strings.join(File.separator, elements));
    }

    /**
     * Similar to the standard <code>String.join(CharSequence delimiter, CharSequence... elements)</code>
     * but performs additional path-related character translation to ensure any slash or backslash character
     * is translated to be the <code>File.separator</code>
     * @param elements The path segments
     * @return The path joined using <code>File.separator</code>
     */
    public static String join(final Collection<String> elements) {
        // Elements are joined in the collection's iteration order.
        return join(elements.toArray(new String[elements.size()]));
    }

    /**
     * Similar to the standard <code>String.join(CharSequence delimiter, CharSequence... elements)</code> but the join is performed using
     * the <code>File.pathSeparator</code>.  This is used to join paths separated by the <code>File.pathSeparator</code>.
     *
     * Note that as the <code>File.pathSeparator</code> is designed to join lists of paths, if the desire is to join segments
     * of a single path, the <code>join</code> of the Paths utility should be used instead.
     * @param elements The paths
     * @return The path segments joined using <code>File.pathSeparator</code>
     * @see Paths#join(String...) 
     */
    public static String joinPaths(String... elements) {
        // Slashes inside each entry are normalized while the list delimiter, File.pathSeparator,
        // stays as it is.
        return normalizePathCharacters(Strings.join(File.pathSeparator, elements));
    }

    /**
     * Similar to the standard <code>String.join(CharSequence delimiter, CharSequence... elements)</code>
     * but performs additional path-related character translation to ensure any slash or backslash character
     * is translated to be the <code>File.separator</code>
     * @param elements The path segments
     * @return The path joined using <code>File.pathSeparator</code>
     */
    public static String joinPaths(final Collection<String> elements) {
        // Elements are joined in the collection's iteration order.
        return joinPaths(elements.toArray(new String[elements.size()]));
    }

    /**
     * Test whether the input path indicates an absolute path
     * @param path The path {@link String} to test
     * @return true if the path is absolute or false otherwise
     */
    public static boolean isAbsolute(String path) {
        File f = new File(path);
        
        // Uses the platform's own rules for absoluteness via File.isAbsolute.
        return f.isAbsolute();
    }


    /*
     * Replace any directory names with unqualified dir names (no '..' etc)
     * @param subpath The path to be sanitized
     * @return The fragment that can be safely added to a unqualified path
     */
    public static String removeSpecialDirNames(String subpath) {
        // Plain substring removal anywhere in the text, in this order, not per path element:
        // "../a/./b" becomes "a/b" and "~/x" becomes "x".
        return subpath.replace("..\\", "").replace("../", "").replace(".\\", "").replace("./", "").replace("~/", "");
    }


    /**
     * Check if the supplied path applies to a remote or local document.
     *
     * @param path The path to test.
     * @return True if the path has a remote scheme prefix or contains a query marker
     */
    public static boolean isRemote(String path)
    {
        // The prefix check is case-sensitive.
        final String[] prefixes = {"http://", "https://", "ftp://"};

        for(String prefix : prefixes)
            if(path.startsWith(prefix))
                return true;

        // Any '?' anywhere counts, so a local "page.html?v=2" is reported as remote.
        if(path.contains("?"))
            return true;

        return false;
    }


    /**
     * Remove any trailing separator from the filename given
     * @param filename The file name
     * @return If the filename has a trailing separator, it shall be removed else the filename is returned unmodified
     */
    public static String removeTrailingSeparator(String filename) {
        // Normalizing first means the returned string uses platform separators even when nothing
        // is trimmed.
        filename = normalizePathCharacters(filename);

        if (filename.endsWith(File.separator)) {
            // Only one separator is removed: "a//" becomes "a/" on Unix.
            filename = filename.substring(0, filename.length() - File.separator.length());
        }

        return filename;
    }


    /**
     * Split the supplied path String into elements
     * @param path The path to split
     * @return The elements of the path (delimited with the platform file.separator)
     */
    public static String[] split(String path) {
        // Splits on the platform separator only, so callers convert slashes first as the methods
        // above do.
        return Strings.split(path, File.separator);
    }


    /**
     * Check if s file exists at the supplied path
     * @param path The path to test
     * @return <code>true</code> for file exists or <code>false</code> otherwise
     */
    public static boolean exists(String... path) {
        // The parts are joined with join, so exists("build", "app.js") checks build/app.js
        // relative to the working directory.
        return new File(join(path)).exists();
    }


    /**
     * Test if a given input refers to s file entity
     * @param input The input to test
     * @return true if the input refers to s file i.e. an existing file
     */
    public static boolean isFile(String input) {
        File f = new File(input);

        // False for a directory or a missing path.
        return f.exists() && f.isFile();
    }


    /**
     * Translate the supplied input to always use the unix file separator '/'.
     *
     * @param input The input path
     * @return The output with the converted paths
     */
    public static String toUnix(String input)
    {
        // Converts only on a platform whose separator is a backslash; on Unix a backslash in the
        // input is left as it is, so "a\\b" is unchanged.
        if(File.separator.equals("\\"))
            input = input.replace("\\", "/");

        return input;
    }


    /**
     * Used only for trace output of canonicalization requests.
     */
    private static final Logger _logger = Logging.getLogger();
}
