/*
 * Static file-system helpers: reading files as bytes, text or lines; writing and appending;
 * copying, deleting and walking trees by glob; hashing contents; and temp-file handling. Text
 * writes encode to bytes and funnel into writeFileData(file, data, policy, append), while most
 * overloads only supply defaults: CREATE for writes, MUST_EXIST for appends,
 * Strings.DefaultCharset for text. Glob walks hand each match to an Each callback, whose false
 * return stops the walk, through two private FileFilter walkers whose accept methods drive
 * traversal rather than filtering. Read, write and copy failures are rethrown as the package's
 * unchecked exceptions.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExConvert;
import com.sencha.core.exceptions.ExFile;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExRead;
import com.sencha.core.functional.Each;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public final class Files {

	/**
	 * Returns whole days since the last modification, truncating: a day is 86,400,000 ms, so a
	 * file touched 36 hours ago gives 1. File.lastModified returns 0 for a missing file, which
	 * makes the result the days since the epoch; a timestamp in the future gives a negative count.
	 */
	public static int getAgeDays(File file) {
		long now = new Date().getTime();
		long mod = file.lastModified();
		long age = now - mod;
		return (int) (age / (1000 * 60 * 60 * 24));
	}

	/**
	 * create a unique file using the base name and parent folder to the supplied template.  You can tailor the pattern
	 * using pattern but the default uses basename and parent parts supplied in the file.  requires 3 replaceable parts
	 * with the first and third being filename and extension.  The second is a sequence counter.
	 * 
	 * @param file
	 *            file name will be based on
	 * @param namePattern
	 *            used to build a unique file name, default is {@code "{0}-{1}{2}"}
	 * @return name of newly created file
	 */
	public static File getUniqueFile(File file, String namePattern) {
		// Resolving to the absolute form first gives a non-null parent even for a bare name such
		// as "report.txt".
		File dir = file.getAbsoluteFile().getParentFile();
		String name = file.getName(); // strip off path
		int lastDot = name.lastIndexOf('.');
		// A dot at index 0 is not an extension: ".profile" keeps its whole name as the base with
		// an empty extension, giving ".profile-1".
		boolean hasExt = lastDot > 0;
		String ext = hasExt ? name.substring(lastDot) : "";
		String baseName = hasExt ? name.substring(0, lastDot) : name;
		// Slot 1 is the counter, overwritten on each pass; with the default pattern "report.txt"
		// is tried as report-1.txt, report-2.txt and so on.
		Object[] parts = new Object[] { baseName, 0, ext };
		// There is no upper bound: the loop ends only when createNewFile succeeds or throws.
		// createNewFile checks and creates in one step and returns false when the name is taken,
		// so the returned file already exists and is empty.
		for (int index = 0;;) {
			parts[1] = ++index;
			// MessageFormat formats the Integer counter with the default locale's number format,
			// so a counter of 1000 may render with a grouping separator.
			name = MessageFormat.format(namePattern, parts);
			file = new File(dir, name);
			try {
				if (file.createNewFile())
					return file;
			} catch (IOException ex) {
				throw new ExFile(ex, "Failed to createNewFile: {0}", file);
			}
		}
	}

	public static File getUniqueFile(File file) {
		return getUniqueFile(file, "{0}-{1}{2}");
	}

	/**
	 * Returns the text after the last dot, without the dot: "a.tar.gz" gives "gz", "name." gives
	 * an empty string, and a name with no dot or only a leading dot (".bashrc") gives null.
	 */
	public static String getExt(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(dot + 1) : null;
	}

	/**
	 * Compares contents byte by byte. Both files must exist and have the same length, and the
	 * length test settles most mismatches before either file is opened.
	 */
	public static boolean match(File first, File second) {
		if (!first.exists() || !second.exists() || (first.length() != second.length()))
			return false;

		File reading = first;
		InputStream stream1 = null;
		try {
			stream1 = new BufferedInputStream(new FileInputStream(first));
			InputStream stream2 = null;
			try {
				stream2 = new BufferedInputStream(new FileInputStream(second));
				for (;;) {
					int byte1 = stream1.read();
					// When the first stream ends, the files match only if the second ends at the
					// same point.
					if (byte1 < 0)
						return stream2.read() < 0;
					int byte2 = stream2.read();
					if (byte1 != byte2)
						return false;
				}
			} catch (FileNotFoundException ex) {
				// This handler sits in the inner block, so it names the second file; a missing
				// first file is caught by the outer handler instead.
				throw new ExNotFound(ex, "Cannot read file \"{0}\"", second);
			} finally {
				// The inner finally closes the second stream before the outer finally closes the
				// first.
				stream2 = Streams.close(stream2);
			}
		} catch (FileNotFoundException ex) {
			throw new ExNotFound(ex, "Cannot read file \"{0}\"", first);
		} catch (IOException ex) {
			throw new ExFile(ex, "Cannot read file \"{0}\"", reading);
		} finally {
			stream1 = Streams.close(stream1);
		}
	}

	/**
	 * Read file contents.
	 * 
	 * @param f
	 *            to read text from
	 * @return text
	 * @throws ExNotFound
	 *             no file
	 * @throws ExRead
	 *             from file
	 */
	public static String readFile(File f, Charset charset) {
		// The whole file is read before decoding; a read failure surfaces as ExNotFound or ExRead
		// from readFileData, not from the handler below.
		byte[] data = readFileData(f);
		try {
			String name = f.getName().toLowerCase();
			// The third argument is true only for names ending in .html or .htm, compared in lower
			// case so "INDEX.HTM" counts. The charset may be null, as the overloads without one
			// pass it.
			return Strings.decode(data, charset, name.endsWith(".html") || name.endsWith(".htm"));
		} catch (ExConvert ex) {
			// Replaces the decoder's ExConvert with one that names the absolute path.
			throw new ExConvert("Cannot determine charset for {0}", f.getAbsolutePath());
		}
	}

	/**
	 * Read file contents.
	 * 
	 * @param f
	 *            to read text from
	 * @return text
	 * @throws ExNotFound
	 *             no file
	 * @throws ExRead
	 *             from file
	 */
	public static String readFile(File f) {
		return readFile(f, null);
	}

	/**
	 * Read file contents.
	 * 
	 * @param fileName
	 *            to read text from
	 * @return text
	 * @throws ExNotFound
	 *             no file
	 * @throws ExRead
	 *             from file
	 */
	public static String readFile(String fileName, Charset charset) {
		return readFile(new File(fileName), charset);
	}

	/**
	 * Read file contents.
	 * 
	 * @param fileName
	 *            to read text from
	 * @return text
	 * @throws ExNotFound
	 *             no file
	 * @throws ExRead
	 *             from file
	 */
	public static String readFile(String fileName) {
		return readFile(new File(fileName), null);
	}

	/**
	 * Read file binary data.
	 * 
	 * @param file
	 *            to read from
	 * @return data
	 */
	public static byte[] readFileData(File file) {
		try {
			// The buffer is sized from the length at call time, cast to int; an empty file yields
			// an empty array. The buffer's backing array is returned directly.
			int size = (int) file.length();
			FileInputStream stream = new FileInputStream(file);
			FileChannel channel = stream.getChannel();
			try {
				ByteBuffer buff = ByteBuffer.allocate(size);
				channel.read(buff);
				return buff.array();
			} finally {
				// The channel and the stream are closed in the finally, so they are released even
				// when the read throws.
				channel.close();
				stream.close();
			}
		} catch (FileNotFoundException e) {
			throw new ExNotFound(e, "Cannot find file : {0}", file.getAbsolutePath());
		} catch (IOException e) {
			throw new ExRead(e, "Cannot read file : {0}", file.getAbsolutePath());
		}
	}

	/**
	 * Read file binary data.
	 * 
	 * @param fileName
	 *            to read from
	 * @return data
	 */
	public static byte[] readFileData(String fileName) {
		return readFileData(new File(fileName));
	}

	/**
	 * Read an entire file into an array of strings (one per line).
	 * 
	 * @param file
	 *            to read
	 * @return array of strings, one per line
	 */
	public static String[] readFileLines(File file) {
		try {
			// The opened stream is handed to Streams.readLinesAndClose and not closed here; only a
			// failure to open it is translated, into ExNotFound.
			return Streams.readLinesAndClose(new FileInputStream(file));
		} catch (FileNotFoundException ex) {
			throw new ExNotFound(ex, "Cannot read file \"{0}\"", file.toString());
		}
	}

	/**
	 * Read an entire file into an array of strings (one per line).
	 * 
	 * @param fileName
	 *            to read
	 * @return array of strings, one per line
	 */
	public static String[] readFileLines(String fileName) {
		return readFileLines(new File(fileName));
	}

	/**
	 * Append to a text file.
	 * 
	 * @param name
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void appendFile(String name, String content) {
		appendFile(new File(name), content);
	}

	/**
	 * Append to a text file.
	 * 
	 * @param name
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void appendFile(String name, String content, Charset charset) {
		appendFile(new File(name), content, charset);
	}

	/**
	 * Append to a text file.
	 * 
	 * @param file
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void appendFile(File file, String content) {
		// Defaults the charset to Strings.DefaultCharset.
		appendFile(file.getAbsoluteFile(), content, Strings.DefaultCharset);
	}

	/**
	 * Append to a text file.
	 * 
	 * @param file
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void appendFile(File file, String content, Charset charset) {
		// Text appends default to CreatePolicy.MUST_EXIST, while the writeFile overloads default
		// to CREATE.
		appendFile(file.getAbsoluteFile(), content, CreatePolicy.MUST_EXIST, charset);
	}

	/**
	 * Append to a text file.
	 * 
	 * @param file
	 *            to write to
	 * @param content
	 *            to write
	 * @param policy
	 *            for creating file
	 */
	public static void appendFile(File file, String content, CreatePolicy policy, Charset charset) {
		// A null charset falls back to String.getBytes(), the platform default encoding.
		byte[] data = charset == null ? content.getBytes() : content.getBytes(charset);
		appendFileData(file, data, policy);
	}

	/**
	 * Append binary data to a file.
	 * 
	 * @param fileName
	 *            to write to
	 * @param data
	 *            to write
	 */
	public static void appendFileData(String fileName, byte[] data) {
		appendFileData(new File(fileName), data);
	}

	/**
	 * Append binary data to a file.
	 * 
	 * @param file
	 *            to write to
	 * @param data
	 *            to write
	 */
	public static void appendFileData(File file, byte[] data) {
		// Binary appends also default to CreatePolicy.MUST_EXIST.
		appendFileData(file, data, CreatePolicy.MUST_EXIST);
	}

	/**
	 * Write a text file.
	 * 
	 * @param name
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void writeFile(String name, String content) {
		writeFile(new File(name), content);
	}

	/**
	 * Write a text file.
	 * 
	 * @param name
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void writeFile(String name, String content, Charset charset) {
		writeFile(new File(name), content, charset);
	}

	/**
	 * Write a text file.
	 * 
	 * @param file
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void writeFile(File file, String content, Charset charset) {
		// Writes default to CreatePolicy.CREATE.
		writeFile(file, content, CreatePolicy.CREATE, charset);
	}

	/**
	 * Write a text file.
	 * 
	 * @param file
	 *            to write to
	 * @param content
	 *            to write
	 */
	public static void writeFile(File file, String content) {
		writeFile(file, content, CreatePolicy.CREATE, Strings.DefaultCharset);
	}

	/**
	 * Write a text file.
	 * 
	 * @param file
	 *            to write to
	 * @param content
	 *            to write
	 * @param policy
	 *            for creating file
	 */
	public static void writeFile(File file, String content, CreatePolicy policy, Charset charset) {
		// As in appendFile, a null charset means the platform default encoding.
		byte[] data = charset == null ? content.getBytes() : content.getBytes(charset);
		writeFileData(file, data, policy);
	}

	/**
	 * Write binary data to a file.
	 * 
	 * @param fileName
	 *            to write to
	 * @param data
	 *            to write
	 */
	public static void writeFileData(String fileName, byte[] data) {
		writeFileData(new File(fileName), data);
	}

	/**
	 * Write binary data to a file.
	 * 
	 * @param file
	 *            to write to
	 * @param data
	 *            to write
	 */
	public static void writeFileData(File file, byte[] data) {
		writeFileData(file, data, CreatePolicy.CREATE);
	}

	/**
	 * Write binary data to a file.
	 * 
	 * @param file
	 *            to write to
	 * @param data
	 *            to write
	 * @param policy
	 *            for creating file
	 */
	public static void writeFileData(File file, byte[] data, CreatePolicy policy) {
		writeFileData(file, data, policy, false);
	}

	/**
	 * Append binary data to a file.
	 * 
	 * @param file
	 *            to write to
	 * @param data
	 *            to write
	 * @param policy
	 *            for creating file
	 */
	public static void appendFileData(File file, byte[] data, CreatePolicy policy) {
		// The same path as writeFileData with append set to true, sharing its parent handling and
		// error translation.
		writeFileData(file, data, policy, true);
	}

	/**
	 * Write binary data to a file
	 * 
	 * @param file
	 *            to write to
	 * @param data
	 *            to write
	 * @param policy
	 *            for creating file
	 * @param append
	 *            false -> overwrite existing file
	 */
	public static void writeFileData(File file, byte[] data, CreatePolicy policy, boolean append) {
		// The policy is handed to Paths.ensureParentExists before any stream is opened, so a
		// policy failure happens before the target is touched.
		Paths.ensureParentExists(file, policy);
		try {
			// With append false an existing file is truncated on open; with true the data goes
			// after its current end. In either mode FileOutputStream creates a missing file.
			FileOutputStream targetStream = new FileOutputStream(file, append);
			FileChannel channel = targetStream.getChannel();
			try {
				channel.write(ByteBuffer.wrap(data));
			} finally {
				// The channel is closed first, then the stream is flushed and closed, in the
				// finally so a failed write still releases the file.
				channel.close();
				targetStream.flush();
				targetStream.close();
			}
		} catch (FileNotFoundException e) {
			throw new BasicException(e, "Cannot find file: {0}", file.getPath());
		} catch (IOException e) {
			throw new BasicException(e, "Cannot write file: {0}", file.getPath());
		}

	}

	/**
	 * walk paths beneath dir that match the supplied glob. A glob containing {@code "**"} is matched against the path
	 * relative to dir, otherwise each path element is matched against the corresponding part of the glob.
	 * 
	 * @param dir
	 *            path to glob from
	 * @param glob
	 *            pattern
	 * @param each
	 *            called for each matching path
	 * @return false if each stopped the walk
	 */
	public static boolean each(File dir, String glob, Each<File> each) {
		if (glob.contains("**"))
			return new PatternWalker(dir, glob, each).descend(dir);
		return new Walker(glob, each).descend(dir);
	}

	/**
	 * walk matching paths beneath the supplied path. Path may include trailing glob. The following style file paths are
	 * supported:
	 * <ul>
	 * <li>{@code /some/path} - processes the supplied file, or everything beneath the supplied directory
	 * <li>{@code /some/path/g*b} - processes all entries in the supplied path directory that match the glob
	 * <li>{@code /some/path/**\/glob} - processes all entries in the supplied path directory and below that match the
	 * glob
	 * </ul>
	 *
	 * @param file
	 * @param each
	 */
	public static boolean each(File file, Each<File> each) {
		// Converted with Paths.toUnix so the search below for '/' separates the directory from the
		// glob.
		String path = Paths.toUnix(file.getAbsolutePath());
		int globAt = path.indexOf('*');
		if (globAt < 0) {
			if (file.isFile())
				return each.process(file);
			return each(file, "**/*", each);
		}
		int slash = path.lastIndexOf('/', globAt);
		String glob = path.substring(slash + 1);
		file = new File(path.substring(0, slash));
		return each(file, glob, each);
	}

	/**
	 * Find the first file named fileName at or below path.
	 * 
	 * @param path
	 * @param fileName
	 * @return first matching file, or null if none
	 */
	public static File findFirstFile(String path, final String fileName) {
		// Walks the whole tree through getAllFiles and keeps every match, then returns the first
		// in traversal order, which follows File.listFiles and so has no guaranteed sort.
		// Directories below path are never offered to the filter, so only files are found.
		List<File> files = getAllFiles(null, path, new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.getName().equals(fileName);
			}
		});

		for (File file : files) {
			return file;
		}

		return null;
	}

	/**
	 * retrieves a list of files that the supplied filter method accepts
	 * 
	 * @param files
	 * @param path
	 * @param filter
	 * @return
	 */
	public static List<File> getAllFiles(List<File> files, String path, FileFilter filter) {
		// Results accumulate in the caller's list when one is given, which the recursion and the
		// varargs overload rely on; null starts a new list.
		File file = new File(path);
		if (files == null)
			files = new ArrayList<File>();

		// Only non-directory entries reach the filter; sub-directories are always recursed into,
		// whatever the filter says.
		if (file.isDirectory()) {
			File[] subFiles = file.listFiles();

			for (File f : subFiles) {
				// The recursion uses the absolute path string, so accepted files below the top
				// level are absolute even when path is relative.
				String absName = f.getAbsolutePath();
				if (f.isDirectory()) {
					getAllFiles(files, absName, filter);
				} else {
					if (filter.accept(f)) {
						files.add(f);
					}
				}

			}
		} else {
			// A path that is not a directory, including one that does not exist, is offered to the
			// filter itself.
			if (filter.accept(file)) {
				files.add(file);
			}
		}

		return files;
	}

	/**
	 * retrieves a list of files that the filter accepts
	 * 
	 * @param filter
	 * @param paths
	 * @return
	 */
	public static List<File> getAllFiles(FileFilter filter, String... paths) {
		// All paths share one list, so a file reachable from two of the paths appears twice.
		List<File> files = new ArrayList<File>();
		for (String path : paths) {
			getAllFiles(files, path, filter);
		}

		return files;
	}

	/**
	 * retrieves a list of files with the provided extension
	 * 
	 * @param path
	 * @param extension
	 * @return a list of files with the provided extension
	 */
	public static List<File> getAllFilesByExtension(String path, String extension) {
		// The leading dot is added when missing: "js" and ".js" both become ".js", so "app.js"
		// matches and "app.json" does not. The test is case-sensitive.
		final String suffix = extension.startsWith(".") ? extension : "." + extension;

		return getAllFiles(null, path, new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(suffix);
			}
		});
	}

    /**
     * delete the supplied file (and directory recursively). No exception thrown if file does not exist.
     * 
     * @param paths
     *        to delete
     */
    public static void deleteFiles(File... paths) {
        for (File path : paths)
            delete(path);
    }

    /**
     * delete the supplied file (and directory recursively). No exception thrown if file does not exist.
     * 
     * @param paths
     *        to delete
     */
    public static void deleteFiles(String... paths) {
        for (String path : paths)
            delete(path);
    }

	/**
	 * delete the supplied file (and directory recursively). No exception thrown if file does not exist.
	 * 
	 * @param path
	 *            to delete
	 */
	public static void delete(File path) {
		// Children are removed first, depth-first through deleteFiles, because File.delete removes
		// only empty directories. The result of File.delete is ignored, so a missing path is a
		// no-op.
		if (path.isDirectory())
			deleteFiles(path.listFiles());
		path.delete();
	}

	/**
	 * delete the supplied file (and directory recursively). No exception thrown if file does not exist.
	 * 
	 * @param path
	 *            to delete
	 */
	public static void delete(String path) {
		delete(new File(path));
	}

	/**
	 * schedule deletion on exit of the supplied file (and directory recursively).
	 * 
	 * @param path
	 *            to delete
	 */
	public static void deleteOnExit(File path) {
		// registered before its children, as deletion runs in reverse order of registration
		path.deleteOnExit();
		if (path.isDirectory()) {
			for (File f : path.listFiles())
				deleteOnExit(f);
		}
	}

	/**
	 * schedule deletion on exit of the supplied file (and directory recursively).
	 * 
	 * @param path
	 *            to delete
	 */
	public static void deleteOnExit(String path) {
		deleteOnExit(new File(path));
	}

	/**
	 * Append the content of sourceFile to the targetFile
	 * 
	 * @param sourceFile
	 * @param targetFile
	 */
	public static void appendFile(File sourceFile, File targetFile) {
		copyFile(sourceFile, targetFile, true);
	}

	/**
	 * Copies the content of sourceFile to the targetFile
	 * 
	 * @param sourceFile
	 * @param targetFile
	 */
	public static void copyFile(File sourceFile, File targetFile) {
		copyFile(sourceFile, targetFile, false);
	}

	/**
	 * Copies the content of sourceFile to the targetFile
	 * 
	 * @param sourceFile
	 * @param targetFile
	 * @param append
	 *            if true the sourceFile content will be appended to the targetFile content
	 */
	public static void copyFile(File sourceFile, File targetFile, boolean append) {
		try {
			// The target is opened only after the source opens, so a missing source leaves the
			// target untouched. In non-append mode an existing target is truncated when it is
			// opened.
			FileInputStream inputStream = new FileInputStream(sourceFile);
			FileChannel inChannel = inputStream.getChannel();
			try {
				FileOutputStream outputStream = new FileOutputStream(targetFile, append);
				FileChannel outChannel = outputStream.getChannel();
				try {
					// the whole source is copied; append mode places it after the existing target content
					inChannel.transferTo(0, sourceFile.length(), outChannel);
				} finally {
					// Output is closed before input, and the nested finally blocks close each side
					// even if the transfer throws.
					outChannel.close();
					outputStream.close();
				}
			} finally {
				inChannel.close();
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			// Either file may be the missing one; the message uses the FileNotFoundException's own
			// text rather than a chosen path.
			throw new BasicException(e, "Cannot find file : {0}", e.getMessage());
		} catch (IOException e) {
			throw new BasicException(e, "Cannot copy file");
		}
	}

	/**
	 * Copies content of sourceDir to targetDir
	 * 
	 * @param sourceDir
	 * @param targetDir
	 */
	public static void copyTree(File sourceDir, File targetDir) {
		copyTree(sourceDir, targetDir, CreatePolicy.CREATE);
	}

	/**
	 * Copies content of sourceDir to targetDir
	 * 
	 * @param sourceDir
	 * @param targetDir
	 */
	public static void copyTree(File sourceDir, File targetDir, FileFilter filter) {
		copyTree(sourceDir, targetDir, CreatePolicy.CREATE, filter);
	}

	/**
	 * Copies content of sourceDir to targetDir
	 * 
	 * @param sourceDir
	 * @param targetDir
	 * @param policy
	 *            a CreatePolicy value
	 */
	public static void copyTree(File sourceDir, File targetDir, CreatePolicy policy) {
		copyTree(sourceDir, targetDir, policy, null);
	}

	/**
	 * Copies content of sourceDir to targetDir
	 * 
	 * @param sourceDir
	 * @param targetDir
	 * @param policy
	 *            a CreatePolicy value
	 */
	public static void copyTree(File sourceDir, File targetDir, CreatePolicy policy, FileFilter filter) {
		// The listing is checked first: listFiles returns null for a path that is not a directory
		// or cannot be read, and that aborts before the target is touched.
		File[] files = (filter != null) ? sourceDir.listFiles(filter) : sourceDir.listFiles();
		if (files == null)
			throw new ExFile("Cannot read directory {0}", sourceDir.getPath());
		// Only a resolved CREATE policy creates the target. Under any other policy the target must
		// already be a directory, and the resolved policy supplies the error text.
		CreatePolicy resolved = CreatePolicy.get(policy);
		if (resolved == CreatePolicy.CREATE)
			targetDir.mkdirs();
		if (!targetDir.isDirectory())
			throw new ExFile(resolved.getDirMessage(targetDir.getPath()));

		// Each entry keeps its name under targetDir; directories recurse through copyTree with the
		// same policy and filter, and files are copied in overwrite mode.
		for (File oldFile : files) {
			File newFile = new File(targetDir, oldFile.getName());
			if (oldFile.isDirectory()) {
				copyTree(oldFile, newFile, policy, filter);
			} else {
				copyFile(oldFile, newFile);
			}
		}
	}

	/**
	 * Copy files from source path/file to dest path. If source path is directory, copy recursively.
	 * 
	 * @param sourcePath
	 * @param destPath
	 */
	public static void copy(String sourcePath, String destPath) {
		copy(new File(sourcePath), new File(destPath));
	}

	/**
	 * Copy files from source path/file to dest path. If source path is directory, copy recursively.
	 * 
	 * @param sourcePath
	 * @param destPath
	 * @param filter
	 */
	public static void copy(String sourcePath, String destPath, FileFilter filter) {
		copy(new File(sourcePath), new File(destPath), filter);
	}

	/**
	 * Copy files from source path/file to dest path. If source path is directory, copy recursively.
	 * 
	 * @param sourcePath
	 * @param destPath
	 */
	public static void copy(File sourcePath, File destPath) {
		copy(sourcePath, destPath, null);
	}

	/**
	 * Copy files from source path/file to dest path. If source path is directory, copy recursively.
	 * 
	 * @param sourcePath
	 * @param destPath
	 * @param filter
	 */
	public static void copy(File sourcePath, File destPath, FileFilter filter) {
		// A file copied onto an existing directory lands inside it under its own name; otherwise
		// destPath is the target file itself. Anything that is not a file, including a missing
		// source, goes to copyTree, which throws ExFile when the source cannot be listed.
		if (sourcePath.isFile()) {
			if (destPath.exists() && destPath.isDirectory())
				destPath = new File(destPath, sourcePath.getName());
			copyFile(sourcePath, destPath);
		} else
			copyTree(sourcePath, destPath, filter);
	}

	/**
	 * Returns the result of mkdirs: false when the directory already exists or could not be
	 * created.
	 */
	public static boolean createDirectory(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * Calculate SHA-1 checksum of given string using Strings.DefaultCharset. Return result as a string of hex values.
	 * 
	 * @param data
	 *            to convert
	 * @return checksum
	 */
	public static String createChecksum(String data) {
		return createChecksum(data, Strings.DefaultCharset);
	}

	/**
	 * Calculate SHA-1 checksum of given string using the given charset. Return result as a string of hex values.
	 * 
	 * @param data
	 *            to convert
	 * @return checksum
	 */
	public static String createChecksum(String data, Charset charset) {
		try {
			// Encodes with the given charset, then hashes with SHA-1; any failure is wrapped in
			// one BasicException.
			return Files.createChecksum(data.getBytes(charset));
		} catch (Exception ex) {
			throw new BasicException(ex, "failed calculating SHA-1 hash");
		}
	}

	/**
	 * Calculate SHA-1 checksum of given data. Return as a string of hex values.
	 * 
	 * @param data
	 *            to convert
	 * @return checksum
	 */
	public static String createChecksum(byte[] data) {
		return createChecksum(data, "SHA-1");
	}

	/**
	 * Calculate checksum of given data. Return as a string of hex values.
	 * 
	 * @param hashType
	 *            name for a supported java.security.MessageDigest algorithm
	 * @param data
	 *            to convert
	 * @return checksum
	 */
	public static String createChecksum(byte[] data, String hashType) {
		try {
			// An unknown algorithm name makes getInstance throw, which is wrapped in a
			// BasicException naming hashType. The digest covers the whole array and is returned as
			// Strings.toHex of the raw hash.
			MessageDigest md = MessageDigest.getInstance(hashType);
			md.update(data, 0, data.length);
			byte[] hash = md.digest();
			return Strings.toHex(hash);
		} catch (Exception ex) {
			throw new BasicException(ex, "failed calculating {0} hash", hashType);
		}
	}

	/**
	 * Calculate checksum of contents of a given file. Return as a string of hex values.
	 * 
	 * @param hashType
	 *            name for a supported java.security.MessageDigest algorithm
	 * @param file
	 *            to read
	 * @return checksum
	 */
	public static String createFileChecksum(File file, String hashType) {
		// The whole file is read into memory before hashing.
		byte[] data = Files.readFileData(file);
		return Files.createChecksum(data, hashType);
	}

	/**
	 * Calculate SHA-1 checksum of contents of a given file. Return as a string of hex values.
	 * 
	 * @param file
	 *            to read
	 * @return checksum
	 */
	public static String createFileChecksum(File file) {
		byte[] data = Files.readFileData(file);
		return Files.createChecksum(data);
	}

	/**
	 * support interface used by {@link #rewrite(File, FileRewriter)}; called with the temp file holding the old
	 * content, or null if there was none.
	 */
	public static interface FileRewriter {

		void rewrite(File tempFile);
	}

	/**
	 * A variant in which the rewriter also receives an output stream already open on the original
	 * path.
	 */
	public static interface OutputStreamRewriter {

		void rewrite(File tempFile, OutputStream out);
	}

	public static void rewrite(final File file, final OutputStreamRewriter rewriter) {
		rewrite(file, new FileRewriter() {

			@Override
			public void rewrite(File tempFile) {
				OutputStream out = null;
				try {
					// By the time this runs, any original has been moved to the temp file, so this
					// stream starts an empty file at the path. It is closed in the finally before
					// the outer method decides whether to roll back.
					out = new FileOutputStream(file);
					rewriter.rewrite(tempFile, out);
				} catch (FileNotFoundException ex) {
					throw new ExNotFound(ex, "Cannot rewrite: {}", file);
				} finally {
					Streams.close(out);
				}
			}
		});
	}

	/**
	 * run rewrite method which operates on a temp file. If original file exists then it will be moved into a temp
	 * location before rewrite being called, and a new file is assumed to be rewritten in the same location. If
	 * exception is thrown then attempt to restore original content.
	 */
	public static void rewrite(File file, FileRewriter rewriter) {
		// rollback starts true only when there is an original to restore.
		boolean rollback = file.exists();
		// The temp file sits beside the original, so "app.js" becomes "app.js.$tmp". A failed
		// rename aborts before the rewriter runs.
		File tempFile = rollback ? new File(file + ".$tmp") : null;
		if ((tempFile != null) && !file.renameTo(tempFile))
			throw new ExFile("Cannot move {0} to temp location", file);
		try {
			rewriter.rewrite(tempFile);
			// Reached only if the rewriter returns normally. An exception skips it and leaves
			// rollback set, so the finally deletes the partial output and renames the temp file
			// back.
			rollback = false;
		} finally {
			if (rollback) {
				file.delete();
				tempFile.renameTo(file);
			} else if (tempFile != null)
				tempFile.delete();
		}
	}

	public static File createTmpFile(String prefix) {
		// The current time in milliseconds serves as the suffix.
		return createTmpFile(prefix, Long.toString(System.currentTimeMillis()));
	}

	public static File createTmpFile(String prefix, String suffix) {
		return createTmpFile(prefix, suffix, null);
	}

	public static File createTmpFile(String prefix, String suffix, File directory) {
		try {
			// A null directory means the system temp directory. Failures, including a prefix under
			// three characters, which File.createTempFile rejects, become ExFile.
			return File.createTempFile(prefix, suffix, directory);
		} catch (Exception ex) {
			throw new ExFile(ex);
		}
	}

	public static File getTempDirectory(String subPath) {
		File tmpDir = getTempDirectory();
		// subPath is appended only when Strings.empty reports it non-empty; otherwise the bare
		// temp directory is returned.
		if (!Strings.empty(subPath))
			tmpDir = new File(tmpDir, subPath);
		return tmpDir;
	}

	public static File getTempDirectory() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * get subPath beneath the OS temp directory, delete it if already present, and then re-create it
	 * 
	 * @return the directory
	 */
	public static File initTempDirectory(String subPath) {
		File tmpDir = getTempDirectory(subPath);
		// Existing content is removed recursively, and mkdirs then recreates the directory, so the
		// caller starts with it empty.
		if (tmpDir.exists())
			delete(tmpDir);
		tmpDir.mkdirs();
		return tmpDir;
	}

	/**
	 * walker which finds files matching a glob, then passes each match to an Each. descend returns false if the Each
	 * stopped the walk
	 */
	private static class PatternWalker implements FileFilter {

		PatternWalker(File base, String glob, Each<File> each) {
			_base = Paths.toUnix(base.getAbsolutePath());
			_each = each;
			// Offset of the first character after the base and its separator: base "/work" gives
			// 6, so "/work/src/a.js" is matched as "src/a.js". A base that already ends in "/",
			// such as the root, gives its own length.
			_offset = _base.endsWith("/") ? _base.length() : _base.length() + 1;
			_regex = Regex.fromGlob(glob);
		}

		boolean descend(File dir) {
			File[] files = dir.listFiles();
			if (files != null) {
				// Sorting gives a path-ordered, repeatable walk, since listFiles promises no
				// order.
				java.util.Arrays.sort(files);
				for (File f : files)
					accept(f);
			}
			// Returns false once the callback has asked to stop, including from a deeper level.
			return !_stop;
		}

		@Override
		public boolean accept(File file) {
			if (!_stop) {
				String path = Paths.toUnix(file.getAbsolutePath());
				path = path.substring(_offset);
				// Each entry is tested before its children, so a matching directory is handed to
				// the callback and is then still searched.
				if (_regex.matcher(path).matches())
					_stop = !_each.process(file);
				// Directories are descended whether or not they matched, so deep matches are found
				// under non-matching folders.
				if (file.isDirectory())
					descend(file);
			}
			return false; // never use this method for filtering
		}

		final String _base;
		final Each<File> _each;
		final int _offset;
		final Pattern _regex;
		/**
		 * Once set, makes every later accept a no-op for the rest of the walk.
		 */
		boolean _stop;
	}

	/**
	 * walker which matches each path element against its own part of the glob
	 */
	private static class Walker implements FileFilter {

		Walker(String glob, Each<File> each) {
			_each = each;
			String[] parts = glob.split("/");
			_globPath = new Object[parts.length];
			for (int i = 0; i < parts.length; i += 1) {
				String s = parts[i];
				if (!s.contains("*") && !s.contains("?"))
					_globPath[i] = s;
				else
					_globPath[i] = Regex.fromGlob(s);
			}
		}

		boolean descend(File dir) {
			// _depth starts at -1, so the children of the starting directory are checked against
			// segment 0. It is restored after the listing so that siblings of dir keep using the
			// caller's segment.
			_depth += 1;
			File[] files = dir.listFiles();
			if (files != null) {
				java.util.Arrays.sort(files);
				for (File f : files)
					accept(f);
			}
			_depth -= 1;
			return !_stop;
		}

		@Override
		public boolean accept(File file) {
			if (!_stop) {
				Object glob = _globPath[_depth];
				String name = file.getName();
				boolean matches = false;
				// Literal segments compare case-insensitively; patterns must match the whole name.
				if (glob instanceof String)
					matches = name.equalsIgnoreCase((String) glob);
				else if (glob instanceof Pattern)
					matches = ((Pattern) glob).matcher(name).matches();
				if (matches) {
					// Only entries matching the last segment reach the callback, whether file or
					// directory. A match on an earlier segment is descended into only if it is a
					// directory, so the depth never passes the glob's length.
					if (_depth + 1 == _globPath.length)
						_stop = !_each.process(file);
					else if (file.isDirectory())
						descend(file);
				}
			}
			return false; // never use this method for filtering
		}

		final Each<File> _each;
		final Object[] _globPath; // mixed array of string and glob patterns;
		/**
		 * Index of the segment being matched; -1 before the first descend.
		 */
		int _depth = -1;
		boolean _stop;
	}

	private static final Logger _logger = Logging.getLogger();

}
