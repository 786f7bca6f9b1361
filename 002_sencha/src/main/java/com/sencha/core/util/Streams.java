/*
 * Reads, copies and closes byte and character streams, turning checked I/O failures into the
 * project's unchecked exception types. Text reads go through readAllData, which copies a stream
 * into memory with copyAll. Strings.decode then turns those bytes into a string, using a given
 * charset or, when none is given, one found from the content; readLines also splits that text into
 * lines. copyAll moves bytes either by a direct file-channel transfer or by a loop over a buffer
 * borrowed from a shared static pool and given back in its finally block. The Close value passed
 * in decides which of the two streams copyAll closes afterwards, and null closes neither.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExConvert;
import com.sencha.core.exceptions.ExFile;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExTransfer;
import com.sencha.core.functional.Func;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * A set of utilities for working with streams.
 */
public class Streams
{
    /**
     * What to close.
     */
    public static enum Close
    {
        /**
         * Passing null where a Close is expected matches none of these constants, so copyAll
         * closes neither stream.
         */
        INPUT,
        OUTPUT,
        BOTH
    }

    /**
     * The default buffer size.
     */
    public static int DefaultBuffSize = 16 * 1024;

    /**
     * Opens and reads the lines from a URL.
     * @param url The url.
     * @return the lines.
     */
    public static String[] readLines(URL url)
    {
        return readLines(url, null) ;
    }

    /**
     * Opens and reads the lines from a URL.
     * @param url The url.
     * @param xform An optional transform of each line.
     * @return the lines.
     */
    public static String[] readLines(URL url, Func<String,String> xform)
    {
        try
        {
            // The stream opened here is closed by readLinesAndClose on every path, including when
            // reading or splitting fails.
            return readLinesAndClose(url.openStream(), xform) ;
        }
        catch(FileNotFoundException ex)
        {
            // A missing resource surfaces from openStream as FileNotFoundException and is reported
            // as ExNotFound naming the URL; any other failure is handed to BasicException.raise
            // and what it returns is thrown.
            throw new ExNotFound(ex,"Cannot read \"{0}\"", url.toString()) ;
        }
        catch (Exception ex)
        {
            throw BasicException.raise(ex) ;
        }
        
    }



    /**
     * Reads the lines and closes the input stream.
     * @param stream The stream.
     * @return The lines.
     */
    public static String[] readLinesAndClose(InputStream stream)
    {
        return readLinesAndClose(stream, null) ;
    }

    /**
     * Reads the lines and closes the input stream.
     * @param stream The stream.
     * @param xform An optional transform of each line.
     * @return The lines.
     */
    public static String[] readLinesAndClose(InputStream stream, Func<String,String> xform)
    {
        try
        {
            // readAll passes no charset, so the encoding is worked out from the bytes before
            // Strings.splitLines splits the text and applies the optional per-line transform.
            String text = readAll(stream) ;
            return Strings.splitLines(text, xform) ;
        }
        catch(Exception ex)
        {
            throw BasicException.raise(ex) ;
        }
        finally
        {
            // Closing in finally releases the stream whether or not reading succeeded, and because
            // close swallows its own errors it cannot replace the exception already in flight.
            close(stream) ;
        }
    }

    /**
     * Closes the stream.
     * @param stream The stream, or null.
     * @return Always null.
     */
    public static InputStream close(InputStream stream)
    {
        // Null is accepted so a stream that may never have been opened can be closed without a
        // check; errors from close are ignored, and the null return lets callers clear their
        // reference in one statement, as in s = Streams.close(s).
        if (stream != null)
        {
            try
            {
                stream.close() ;
            }
            catch (Exception ex)
            {
            }
        }
        return null ;
    }

    /**
     * Closes the stream.
     * @param stream The stream, or null.
     * @return Always null.
     */
    public static OutputStream close(OutputStream stream)
    {
        if (stream != null)
        {
            try
            {
                // Flushing first pushes out any buffered bytes before closing; an error in either
                // step is ignored, and a failed flush still closes the stream.
                try
                {
                    stream.flush() ;
                }
                finally
                {
                    stream.close() ;
                }
            }
            catch (Exception ex)
            {
            }
        }
        return null ;
    }

    /**
     * Closes the stream.
     * @param stream The stream, or null.
     * @return Always null.
     */
    public static Reader close(Reader stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close() ;
            }
            catch (Exception ex)
            {
            }
        }
        return null ;
    }

    /**
     * Closes the stream.
     * @param stream The stream, or null.
     * @return Always null.
     */
    public static Writer close(Writer stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close() ;
            }
            catch (Exception ex)
            {
            }
        }
        return null ;
    }

    /**
     * Creates an output stream that writes text encoded as a given charset.
     * @param file The file.
     * @param charset The charset.
     * @return The output stream.
     */
    public static OutputStreamWriter createOutputStreamWriter(File file, Charset charset)
    {
        return createOutputStreamWriter(file, charset, false) ;
    }
    
    /**
     * Creates an output stream that writes text encoded as a given charset.
     * @param file The file.
     * @param charset The charset.
     * @param append If true, append.
     * @return The output stream.
     */
    public static OutputStreamWriter createOutputStreamWriter(File file, Charset charset, boolean append)
    {
        FileOutputStream stream = null ;
        OutputStreamWriter writer = null ;
        try
        {
            // The file is truncated unless append is true; the returned writer holds this stream,
            // so closing the writer closes the file.
            stream = new FileOutputStream(file, append) ;
            writer = new OutputStreamWriter(stream, charset) ;
        }
        catch (FileNotFoundException ex)
        {
            throw new ExNotFound(ex, "Cannot read file \"{0}\"", file.toString()) ;
        }
        finally
        {
            // writer is still null only if something failed after the file was opened, and then
            // the raw stream is closed here so the file handle is not left open; on success the
            // stream stays open inside the writer.
            if (writer == null)
            {
                close(stream) ;
            }
        }
        return writer ;
    }

    /**
     * Creates an output stream that writes text encoded as the default charset.
     * @param file The file.
     * @return The output stream.
     */
    public static OutputStreamWriter createOutputStreamWriter(File file)
    {
        return createOutputStreamWriter(file, Strings.DefaultCharset) ;
    }

    /**
     * Copies the contents of a reader to a writer.
     * @param input  The input reader.
     * @param output The output writer.
     */
    public static void copyReaderToWriter(InputStreamReader input, Writer output)
    {
        try
        {
            // A fresh char buffer is used here rather than the byte pool; neither the reader nor
            // the writer is closed, and any read or write failure is wrapped in ExTransfer.
            char[] buff = new char[DefaultBuffSize] ;
            int read = 0 ;
            // The loop runs while read returns a positive count and ends when it returns -1 at end
            // of stream.
            while((read = input.read(buff)) > 0)
            {
                output.write(buff, 0, read) ;
            }
        }
        catch (Exception ex)
        {
            throw new ExTransfer(ex) ;
        }
    }

    /**
     * Transfers data from an InputStream to an OutputStream.
     * @param input  The input reader.
     * @param output The output writer.
     * @param cloze What to close.
     */
    public static void copyAll(InputStream input, OutputStream output, Close cloze)
    {
        byte[] buff = null ;

        try
        {
            // When both ends are file streams the copy is done by FileChannel.transferTo, so no
            // Java-side buffer is borrowed; any other pair of streams uses the read/write loop.
            if (input instanceof FileInputStream && output instanceof FileOutputStream)
            {
                FileChannel inputChannel = ((FileInputStream)input).getChannel();
                // The transfer starts at channel position 0 and asks for the channel's whole size,
                // so the copy covers the input file from its beginning whatever the stream's
                // current position. transferTo may move fewer bytes than asked, so it is repeated
                // until the whole size is copied or it moves nothing.
                FileChannel outputChannel = ((FileOutputStream)output).getChannel();
                long size = inputChannel.size(), done = 0, got;
                while (done < size && (got = inputChannel.transferTo(done, size - done, outputChannel)) > 0)
                {
                    done += got;
                }
            }
            else
            {
                buff = getBuffer() ;
                int got = 0 ;
                // read returns -1 only at end of stream; a zero-byte read writes nothing and the
                // loop keeps reading.
                while ((got = input.read(buff)) > -1)
                {
                    if (got > 0)
                    {
                        output.write(buff, 0, got);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A failure in either path is rethrown as ExFile, after the finally block below has
            // run.
            throw new ExFile(ex) ;
        }
        finally
        {
            // buff stays null on the channel path and releaseBuffer ignores null, so only a
            // borrowed buffer goes back to the pool; closing here means the chosen streams are
            // also closed when the copy fails.
            releaseBuffer(buff) ;
            if (cloze == Close.INPUT || cloze == Close.BOTH)
            {
                close(input) ;
            }
            if (cloze == Close.OUTPUT || cloze == Close.BOTH)
            {
                close(output) ;
            }
        }
    }

    /**
     * Encodes the string as UTF-8 through Strings.toInputStream and copies the bytes, leaving the
     * output stream open.
     */
    public static void copyAll(String input, OutputStream stream)
    {
        copyAll(input, stream, null) ;
    }

    /**
     * The in-memory input holds no system resource, so cloze chiefly decides whether the output
     * stream is closed.
     */
    public static void copyAll(String input, OutputStream stream, Close cloze)
    {
        copyAll(Strings.toInputStream(input), stream, cloze) ;
    }


    /**
     * Transfers data from an InputStream to an OutputStream.
     * @param input  The input reader.
     * @param output The output writer.
     */
    public static void copyAll(InputStream input, OutputStream output)
    {
        // A null Close leaves both streams open, so the caller still owns and must close both.
        copyAll(input, output, null) ;
    }

    /**
     * Transfers data from an InputStream to an file.
     * @param input The  reader.
     * @param output The  file.
     */
    public static void copyAll(InputStream input, File output)
    {
        try
        {
            // The file is created or truncated here and closed by copyAll through Close.OUTPUT,
            // while the input stream is left open for the caller.
            OutputStream oz = new FileOutputStream(output) ;
            copyAll(input, oz, Close.OUTPUT) ;
        }
        catch (FileNotFoundException ex)
        {
            throw new ExNotFound(ex, "File not found: {0}", output) ;
        }

    }

    /**
     * Transfers data from an InputStream to an file.
     * @param input The  reader.
     * @param output The  file.
     * @param cloze What to close.
     */
    public static void copyAll(InputStream input, File output, Close cloze)
    {
        try
        {
            OutputStream oz = new FileOutputStream(output) ;
            // The file stream is created in this method and must always be closed, so the caller's
            // choice can only add the input: INPUT or BOTH become BOTH, while OUTPUT or null
            // become OUTPUT.
            Close c = (cloze == Close.INPUT || cloze == Close.BOTH)
                    ? Close.BOTH
                    : Close.OUTPUT
                ;
            copyAll(input, oz, c) ;
        }
        catch (FileNotFoundException ex)
        {
            throw new ExNotFound(ex, "File not found: {0}", output) ;
        }
    }

    /**
     * opens a file input stream.
     * @param file The file.
     * @return The stream.
     * @throws ExNotFound If the file cannot be found.
     */
    public static FileInputStream openFileInput(File file)
    {
        try
        {
            return new FileInputStream(file) ;
        }
        catch (FileNotFoundException ex)
        {
            throw new ExNotFound(ex, "File not found: {0}", file) ;
        }
    }

    /**
     * Opens a file output stream.
     * @param file The file.
     * @return The stream.
     * @throws ExNotFound If the file cannot be found.
     */
    public static FileOutputStream openFileOutput(File file)
    {
        return openFileOutput(file, false) ;
    }
    
    /**
     * Opens a file output stream.
     * @param file The file.
     * @return The stream.
     * @throws ExNotFound If the file cannot be found.
     */
    public static FileOutputStream openFileOutput(File file, boolean append)
    {
        try
        {
            // With append true, writes go to the end of an existing file; with false the file is
            // truncated first.
            return new FileOutputStream(file, append) ;
        }
        catch (FileNotFoundException ex)
        {
            throw new ExNotFound(ex, "File not found: {0}", file) ;
        }
    }
   
    /**
     * Reads the entire contents of a text oriented URL and returns it as a string, trying to determine the
     * charset from context.
     * @param url The URL.
     * @return The contents.
     */
    public static String readAll(URL url) 
    {
        InputStream stream = null  ;
        try
        {
            // openStream may throw FileNotFoundException for a missing resource, reported below as
            // ExNotFound; the stream is closed in finally on every path.
            stream = url.openStream() ;
            return readAll(stream) ;
        }
        catch(ExConvert ex)
        {
            // An ExConvert from charset detection in Strings.decode is replaced by one naming the
            // URL, and the original is not attached as a cause.
            throw new ExConvert("Cannot determine charset for {0}", url.toString()) ;
        }
        catch (FileNotFoundException ex)
        {
            throw new ExNotFound(ex, "Not found: {0}", url.toString()) ;
        }
        catch (Exception ex)
        {
            // Every other failure, including those raised while copying the stream, is wrapped as
            // ExTransfer naming the URL.
            throw new ExTransfer(ex, "Cannot read {0}", url.toString()) ;
        }
        finally
        {
            close(stream) ;
        }
    }

    /**
     * Reads all data from the stream and returns it as a string decoded as the charset.
     * @param stream The stream.
     * @return The resulting string.
     * @throws ExFile on error.
     */
    public static String readAll(InputStream stream)
    {
        return readAll(stream, null) ;
    }

    /**
     * Reads all data from the stream and returns it as a string decoded as the charset.
     * @param stream The stream.
     * @param charset The charset to read it as, or null for default.
     * @return The resulting string.
     * @throws ExFile on error.
     */
    public static String readAll(InputStream stream, Charset charset)
    {
        // With a null charset, Strings.decode looks for a charset declared in the data, then tries
        // ICU detection, then falls back to UTF-8; a leading byte-order mark is removed from the
        // result.
        return Strings.decode(readAllData(stream), charset) ;
    }

    /**
     * Reads all data from the stream, closes the stream, and returns it as a string decoded as the charset.
     * @param stream The stream.
     * @param charset The charset to read it as, or null for default.
     * @return The resulting string.
     */
    public static String readAllAndClose(InputStream stream, Charset charset)
    {
        try
        {
            // The stream is closed in finally even when reading or decoding throws.
            return readAll(stream, charset) ;
        }
        finally
        {
            close(stream) ;
        }
    }

    /**
     * Reads all data from the stream, closes the stream, and returns it as a string decoded as the charset.
     * @param stream The stream.
     * @return The resulting string.
     */
    public static String readAllAndClose(InputStream stream)
    {
        return readAllAndClose(stream, null) ;
    }

   /**
     * Reads the entire contents of a stream for parsers.
     * @param stream The stream.
     * @return The contents as binary.
     * @throws ExFile on error.
     */
    public static byte[] readAllData(InputStream stream)
    {
        ByteArrayOutputStream out = null ;
        try
        {
            out = new ByteArrayOutputStream() ;
            // copyAll is called with a null Close, so the caller's stream is not closed here; the
            // whole content is held in memory before being returned.
            copyAll(stream, out) ;
            return out.toByteArray() ;
        }
        finally
        {
            close(out) ;
        }
    }

    // Pool of transfer buffers.
    public static byte[] getBuffer()
    {
        // The pool is a shared static list, so each access is synchronized on it; buffers are
        // taken from the end so removal shifts no other elements.
        synchronized(_bufferPool)
        {
            if (!_bufferPool.isEmpty())
            {
                return _bufferPool.remove(_bufferPool.size() - 1) ;
            }
        }
        // An empty pool allocates a new buffer of the current DefaultBuffSize; because that field
        // is public and can be changed, pooled buffers may differ in size from newly created ones.
        return new byte[DefaultBuffSize] ;
    }

    /**
     * The pool has no upper bound and keeps every non-null buffer passed here; a buffer must not
     * be used after release, since another thread may take it from the pool next.
     */
    public static void releaseBuffer(byte[] buf)
    {
        if (buf != null)
        {
            synchronized(_bufferPool)
            {
                _bufferPool.add(buf) ;
            }
        }
    }

    static private final Logger _logger = Logging.getLogger() ;
    /**
     * Holds buffers given back by releaseBuffer until getBuffer hands them out again; guarded by
     * synchronizing on the list itself.
     */
    static private final List<byte[]> _bufferPool = new ArrayList<>() ;
    
}
