package com.telteno.common.io;

import com.telteno.common.util.Pattern;
import com.telteno.common.util.Resources;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.ZipInputStream;

/** I/O Utility methods. */
public final class IOUtils {

    private IOUtils(){ }

    /**
     * This is a callback for traverseDir. It is called once for every file and directory found
     * below the starting directory.
     */
    public static interface FileProcessor {
        void processFile(File file);
    }

    /** Default buffer size for copy operations. */
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    /** Returns true, if file or directory exists. */
    public static boolean exists(String path) {
        File f = new File(path);
        return f.exists();
    }

    /** Returns true if path is an existing directory. */
    public static boolean isDirectory(String path) {
      // A null path gives false here instead of throwing.
      return (path != null) && (new File(path)).isDirectory();
    }

    /** Returns true if file is an existing directory. */
    public static boolean isDirectory(File file) {
        return file.isDirectory();
    }

    /**
     * Deletes file.
     * This wrapper method exists because File.delete does not throw any exceptions.
     */
    public static void deleteFile(String path) throws java.io.IOException {
        IOUtils.deleteFile(new File(path));
    }

    /**
     * Delete file, or throw an FIOException if failed.
     * 
     * @param file - the file or directory to be deleted
     * @throws java.io.IOException
     */
    public static void deleteFile(File file) throws java.io.IOException {
        // A missing file is not an error. Only a file that exists and cannot be deleted throws.
        if (file.exists() && !file.delete()) {
            throw new FIOException(Resources.getDefaultString("cannotDelete", file.getAbsolutePath()),
                                   Resources.get("cannotDelete", file.getAbsolutePath()));
        }
    }
    /**
     * Rename a file or directory.
     * <p>
     * If renaming a directory fails, its contents are moved one by one. If renaming a file fails, it is
     * optionally copied and the original deleted.  The {@code File} class does not throw exceptions if the
     * renaming operation fails.  Hence, this method throws an {@code FIOException} if renaming fails.
     * 
     * @param src   The file or directory to rename.
     * @param dest  The name the <tt>src</tt> file/directory should have after renaming.
     */
    public static void rename(File src, File dest, boolean tryToCopy) throws IOException {

        // The fallbacks below run only when the plain rename fails, for example when moving across
        // file systems.
        if (!src.renameTo(dest)) {
            if (src.isDirectory()) {
                // Renaming (moving) a directory did not work, we'll try using a
                // copy-move method.

                IOUtils.mkdirs(dest);

                // A separator is added to each base path so the child name can be appended
                // directly. For example, "a" and "x.txt" give "a/x.txt" on a Unix-like system.
                String srcpath = src.getPath();
                if (!srcpath.endsWith(File.separator)) {
                    srcpath = srcpath + File.separatorChar;
                }

                String dstpath = dest.getPath();
                if (!dstpath.endsWith(File.separator)) {
                    dstpath = dstpath + File.separatorChar;
                }

                String srclist[] = src.list();
                if (null != srclist) {
                    // Each entry is moved by calling rename again, so subdirectories get the same
                    // fallback and tryToCopy applies at every depth.
                    for (int i = srclist.length - 1; i >= 0; --i) {
                        rename(new File(srcpath + srclist[i]), new File(dstpath + srclist[i]), tryToCopy);
                    }
                }

                // src directory should be empty now, files moved to dest
                src.delete();
            } else {
                // When copying is not allowed, a failed file rename is reported at once and both
                // files are left as they were.
                if(!tryToCopy) {
                    throw new FIOException(Resources.getDefaultString("cannotRename",
                        src.getAbsolutePath(), dest.getAbsolutePath()), Resources.get(
                            "cannotRename", src.getAbsolutePath(), dest.getAbsolutePath()));
                }

                // The source is deleted only after the copy returns without error, so a failed
                // copy leaves the source in place. The caller sees one FIOException that wraps the
                // cause.
                try {
                    IOUtils.copyFile(src, dest);
                    IOUtils.deleteFile(src);
                } catch (IOException e) {
                    throw new FIOException(Resources.getDefaultString("cannotRenameFile", src.getAbsolutePath(),
                        dest.getAbsolutePath()), e, Resources.get("cannotRenameFile", src.getAbsolutePath(),
                        dest.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Rename src -&gt; dest, and if that fails, copy.
     *
     * @param src a {@code String} containing the absolute filename of the
     *             object to rename.
     * @param dest a {@code String} containing the new name for the
     *               object.
     */
    public static void rename(String src, String dest, boolean tryToCopy)
      throws IOException
    {
      rename(new File(src), new File(dest), tryToCopy);
    }

    /**
     * Deletes a directory and its contents.
     * @throws IOException if a call to one of the delete methods fail.
     */
    public static void deleteDir(String path) throws java.io.IOException {
        IOUtils.deleteDir(new File(path));
    }

    public static void deleteDir(File dirPath) throws java.io.IOException {
        // First delete this dir content
        String filelist[] = dirPath.list();
        // Contents are deleted before the directory itself, because File.delete only removes empty
        // directories.
        if(filelist != null && filelist.length != 0) {
            StringBuilder buf = new StringBuilder(dirPath.getPath());
            buf.append(File.separatorChar);
            // The prefix length is stored so the same builder can be cut back to "dir/" for each
            // entry, instead of building a new string every time.
            final int origBufLength = buf.length();

            for (int i = filelist.length; --i >= 0; ) {
                buf.setLength(origBufLength);
                buf.append(filelist[i]);
                File delFile = new File(buf.toString());
                if(delFile.isDirectory()) {
                    deleteDir(delFile);
                } else {
                    deleteFile(delFile);
                }
            }
        }
        // Delete this dir
        deleteFile(dirPath);
    }

    /**
     * Copy directory and its contents.
     * @throws IOException if a call to one of the copy methods fail.
     */
    public static void copyDir(String from, String to) throws java.io.IOException {
        copyDir(from, to, new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copy directory and its contents.
     * @param buffer will be used for copying the
     *               contents of the files.
     * @throws IOException if a call to one of the copy methods fail.
     */
    public static void copyDir(String from, String to, byte buffer[])
      throws java.io.IOException
    {
      copyDir(new File(from), new File(to), buffer);
    }

    public static void copyDir(File from, File to) throws java.io.IOException {
        copyDir(from, to, new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copy directory and its contents.
     * @param from The directory to copy
     * @param to   The destination directory
     * @param buffer Will be used for copying the
     *               contents of the files.
     * @throws IOException if a call to one of the copy methods fail.
     */
    public static void copyDir(File from, File to, byte buffer[])
        throws java.io.IOException
    {
        // Create destination dir if not exists
        if(!to.exists() && !to.mkdirs()) {
            throw new FIOException(Resources.getDefaultString("cannotCreateDir", to.getAbsolutePath()),
                                   Resources.get("cannotCreateDir", to.getAbsolutePath()));
        }

        // listFiles returns null when the source cannot be listed, and then nothing is copied. The
        // same buffer is shared by every file copy in the tree.
        File[] files = from.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    copyDir(file, new File(to, file.getName()), buffer);
                } else {
                    copyFile(file, new File(to, file.getName()), buffer, null);
                }
            }
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        copyFile(from, to, (ContentObserver) null);
    }

    public static void copyFile(File from, File to, ContentObserver observer) throws IOException {
        copyFile(from, to, DEFAULT_BUFFER_SIZE, observer);
    }

    public static void copyFile(File from, File to, int bufferLength, ContentObserver observer) throws IOException {
        copyFile(from, to, new byte[bufferLength], observer);
    }

    /**
     * Copies a file.
     *
     * @throws IOException if one of the streams could not be
     *            opened or something goes wrong while reading/writing.
     */
    public static void copyFile(String from, String to)
      throws java.io.IOException {

        File source=new File(from);
        copyFile(source, new File(to), new byte[DEFAULT_BUFFER_SIZE], null);
    }

    /**
     * Copies a file.
     * @param buffer  Will be used for copying the
     *                contents of the files.
     * @throws IOException if one of the streams could not be
     *            opened or if something goes wrong while reading/writing.
     */
    public static void copyFile(File from, File to, byte[] buffer, ContentObserver observer)
        throws IOException
    {
        // A copy onto the same file, even through another spelling of its path, returns at once.
        // Opening the output stream would truncate the source before any byte is read.
        String fromPath = from.getAbsolutePath();
        String toPath   = to.getAbsolutePath();
        if (fromPath.equals(toPath)
            || (from.exists() && to.exists() && Files.isSameFile(from.toPath(), to.toPath())))
            return;

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new java.io.FileInputStream(from);
            out = new java.io.FileOutputStream(to);
            copyStream(in, out, buffer, observer);
            // The streams are closed here so that a failing close, which can lose buffered output,
            // is reported to the caller. The finally block then only covers the error path, and a
            // second close is harmless.
            in.close();
            out.close();
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    /**
      * Copies the bytes from input stream to output stream.
      *
      * @throws IOException If something goes wrong while reading/writing.
      */
     public static void copyStream(InputStream is, OutputStream os, int bufferLength)
       throws java.io.IOException
     {
         copyStream(is, os, new byte[bufferLength]);
     }

    /**
     * Copies the bytes from input stream to output stream.
     *
     * @param buffer       Will be used to hold copied data.
     * @throws IOException If something goes wrong while reading/writing.
     */
    public static void copyStream(InputStream is, OutputStream os, byte[] buffer)
        throws java.io.IOException
    {
        copyStream(is, os, buffer, null);
    }

    /**
     * The streams are not closed here. Closing them stays the caller's job.
     */
    public static void copyStream(InputStream is, OutputStream os, byte[] buffer, ContentObserver observer)
        throws java.io.IOException
    {
        int bytes;
        // read returns -1 only at end of stream. A count of 0 just writes nothing and the loop
        // continues.
        while ((bytes=is.read(buffer))!=-1) {
            os.write(buffer, 0, bytes);
            if (observer != null) {
                // The observer sees exactly the bytes just written. The buffer is reused on the
                // next read, so the data is valid only during the call.
                observer.contentAvailable(buffer, 0, bytes);
            }
        }
    }

    /**
     * mkdirs which will ignore if dirs exists and throw exception else.
     * @param dirPath  The dir to be made. Also all parent directories
     *                 will be made, if not exists.
     * @throws java.io.IOException if creating fails.
     */
    public static File mkdirs(String dirPath) throws java.io.IOException {
        return mkdirs(new File(dirPath));
    }

    /**
     * If the path ends with a separator, that separator is removed first. Then a failed mkdirs
     * counts as an error only if the directory still does not exist afterwards. This way an
     * existing directory, or one created at the same moment by someone else, is accepted and
     * returned.
     */
    public static File mkdirs(File dir) throws java.io.IOException {
        // Strip a trailing separator before creating the directories
        String path = dir.getPath();
        if (path.endsWith(File.separator)) {
            dir = new File(path.substring(0, path.length() - File.separator.length()));
        }
        // mkdirs returns false when the directory already exists, so its result alone cannot
        // signal failure.
        if (!dir.mkdirs() && !dir.exists()) {
            throw new FIOException(Resources.getDefaultString("cannotCreateDir", dir.getAbsolutePath()),
                                   Resources.get("cannotCreateDir", dir.getAbsolutePath()));
        }
        return dir;
    }

    /**
     * Deletes files from directory. Recursively or just into the specified directory.
     *
     * @param dirPath        The root of the search.
     * @param fileNameFilter File name pattern.
     * @param recurse        If true files from all subdirectories
     *                       are removed. If false, files only from
     *                       the specified directory are removed.
     * @throws java.io.IOException if deleting fails.
     */
    public static void deleteFilesAllSubdirs(String dirPath, String fileNameFilter, boolean recurse)
        throws java.io.IOException
    {
        // Remove trailing slash from root dir name
        if(dirPath.charAt(dirPath.length() - 1) == File.separatorChar)
            dirPath = dirPath.substring(0, dirPath.length() - 1);

        deleteFilesAllSubdirs(new File(dirPath), fileNameFilter, recurse);
    }

    /**
     * Delete from the handed directory and and all subdirectories.
     *
     * @param contents is the directory
     *                ("contents", e.g. "c:\subdir" not the contents of c:\").
     * @param fileNameFilter File name pattern.
     * @param recurse        If true files from all subdirectories
     *                       are removed. If false, files only from
     *                       the specified directory are removed.
     */
    public static void deleteFilesAllSubdirs(
        File contents, String fileNameFilter, boolean recurse)
            throws java.io.IOException
    {
        String flist[] = contents.list();
        // Only files whose names match the pattern are deleted. Directories are never removed,
        // even when recursing.
        if (flist == null || flist.length == 0) return;

        for (String file : flist) {
            File delFile = new File(contents.getPath() + File.separatorChar + file);
            if(delFile.isDirectory()) {
                if(recurse) deleteFilesAllSubdirs(delFile, fileNameFilter, recurse);
            } else {
                if (Pattern.matches(file, fileNameFilter)) {
                    deleteFile(delFile);
                }
            }
        }
    }

    /**
     * Checks if content of two files is same.
     */
    public static boolean isFilesContentEqual(File file1, File file2) {

        boolean file1Exist = file1.exists();
        boolean file2Exist = file2.exists();

        // Two missing files count as equal: both lengths read as 0, and the comparison then fails
        // to open the streams and returns false.
        if (file1Exist && !file2Exist) {
            return false;
        }
        if (!file1Exist && file2Exist) {
            return false;
        }

        // Different lengths end the check early, before any stream is opened.
        long length1 = file1.length();
        long length2 = file2.length();
        if (length1 != length2) {
            return false;
        }

        InputStream is1 = null, is2 = null;
        try {
            is1 = new FileInputStream(file1);
            is2 = new FileInputStream(file2);

            while (true)
            {
                // Bytes are read one at a time from both files. The loop stops at the first
                // difference, or when both reach -1 together.
                int i1 = is1.read();
                int i2 = is2.read();

                if (i1 != i2) {
                    return false;
                }
                if (i1 == -1) {
                    break;
                }
            }
        } catch (IOException io) {
            // Any read or open error is reported as "not equal" rather than thrown.
            return false;
        } finally {
            if (is1 != null) {
                try {
                    is1.close();
                } catch (IOException io) {
                    // ignore.
                }
            }
            if (is2 != null) {
                try {
                    is2.close();
                } catch (IOException io) {
                    // ignore.
                }
            }
        }

        return true;
    }

    /**
     * Characters not allowed by DOS and Windows in filenames: \/:*?"<>|
     * Look out for  duplicate occurrence of characters when array is modified.
     */
    static private final char[] unacceptableCharsArray = {
        '\\', '/', ':', '*', '?', '"', '<', '>', '|',
        '"'
    };

    /**
     * Replaces all unacceptable chars with specified char.
     */

    public static String replaceUnacceptableChars(String filename, char replaceWith) {
        int len = unacceptableCharsArray.length;
        // Each listed character is replaced in a separate pass. A repeated entry only repeats a
        // pass and does not change the result.
        for (int i = len; --i >= 0; ) {
            filename = filename.replace(unacceptableCharsArray[i], replaceWith);
        }
        return filename;
    }


    /**
     * Checks given char.
     * returns false if the character is unacceptable
     */
    public static boolean isCharAcceptable(char ch) {
        int len = unacceptableCharsArray.length;
        for (int i = len; --i >= 0; ) {
            if (ch == unacceptableCharsArray[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true, if path leading to the file contains any non-ascii characters
     * or any reserved characters(:\/?*"<>|)
     */
    public static boolean containsNonASCIIorUnnacceptableChars
        (File f) {

        File parent = f.getParentFile();
        String fileName = f.getName();
        /*first check file, then test each path element*/
        if (containsNonASCIIorUnnacceptableChars
            (fileName)) {
            return true;
        } else {
            // Parent names are checked one by one. The root's name is empty and passes the test.
            while (parent != null) {
                fileName = parent.getName();
                if (containsNonASCIIorUnnacceptableChars
                    (fileName)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        }
        return false;
    }

    /**
     * Returns true, if file path contains non-ascii characters or any
     * reserved characters (:\/?*"<>|)
     */
    public static boolean containsNonASCIIorUnnacceptableChars(String fileName) {

        if (fileName == null) {
            return false;
        }
        for (int i = 0; i < fileName.length(); i++) {
            char ch = fileName.charAt(i);
            // A character above 128 is treated as non-ASCII. The test walks the file name first
            // and then every parent name up to the root.
            if (!isCharAcceptable(ch) || ch>128) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether file is writable (and can actually be created).
     */
    public static boolean checkFileIsWritable(File file) throws IOException {
        try {
            boolean preExistent = file.exists();
            FileOutputStream fw = null;
            try {
                // The file is opened in append mode, so an existing file keeps its contents. If
                // the file did not exist before, the probe creates it and it is deleted again
                // afterwards.
                fw = new FileOutputStream(file.getAbsolutePath(), true);
                fw.close();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                    }
                }
            }
            // If originally file didn't exist, remove it again
            if (!preExistent) {
                file.delete();
            }
            return true;
        } catch (IOException ex) {
            // When the path contains reserved or non-ASCII characters, the error message names
            // them as the likely cause. Otherwise the original IOException is quoted.
            if (IOUtils.containsNonASCIIorUnnacceptableChars(file.getAbsoluteFile())) {
                throw new FIOException(Resources.getDefaultString("cannotWriteFile", file.getAbsolutePath(), Resources.getDefaultString("invalidChars", ex)), ex, Resources.get("cannotWriteFile", file.getAbsolutePath(), Resources.get("invalidChars", ex)));
            } else {
                throw new FIOException(Resources.getDefaultString("cannotWriteFile", file.getAbsolutePath(), ex), ex, Resources.get("cannotWriteFile", file.getAbsolutePath(), ex));
            }
        }
    }

    /**
     * mkdir which will detect invalid characters in the path, and throws exceptions accordingly
     *
     * @throws java.io.IOException
     */
    public static void mkDir(String path) throws IOException {

        File file = new File(path);
        // If creating the directory fails, the path characters are checked to choose the message.
        if (!file.exists() && !file.mkdirs()) {
            if (containsNonASCIIorUnnacceptableChars(file.getAbsoluteFile())) {
                throw new FIOException(Resources.getDefaultString("cannotCreateDirReason", file.getAbsolutePath(), Resources.getDefaultString("invalidChars", "")), Resources.get("cannotCreateDirReason", file.getAbsolutePath(), Resources.get("invalidChars", "")));
            } else {
                throw new FIOException(Resources.getDefaultString("cannotCreateDir", file.getAbsolutePath()), Resources.get("cannotCreateDir", file.getAbsolutePath()));
            }
        }

        // This check catches the case where the path already exists as a regular file, because
        // exists() alone accepts files as well.
        if (!file.isDirectory()) { // possibly a file with same name was already created
            throw new FIOException(Resources.getDefaultString("cannotCreateDirReason", file.getAbsolutePath(), Resources.getDefaultString("fileAlreadyExists")), Resources.get("cannotCreateDirReason", file.getAbsolutePath(), Resources.get("fileAlreadyExists")));
        }
    }

    public static ByteArray serialize(Object obj) {
        ByteArray byteArray = new ByteArray();
        serialize(obj, byteArray);
        return byteArray;
    }

    /**
     * @throws RuntimeException
     *             wrapping any IOException that may occur
     */
    public static void serialize(Object obj, OutputStream os) {
        try {
            // Closing the ObjectOutputStream also closes os. Any IOException is rethrown
            // unchecked.
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(obj);
            oos.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static <T> T deserialize(ByteArray ba, Class<T> cls) {
        try {
            ObjectInputStream ois = new ObjectInputStream(ba.getInputStream());
            // cls.cast throws ClassCastException when the stored object is of another type. I/O
            // and class loading errors are wrapped in RuntimeException.
            return cls.cast(ois.readObject());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    // Generally, using this hack is wrong.
    public static <T> T passThroughSerialization(T obj, Class<T> cls) {
        // This produces a deep copy by serializing obj and reading it back. It works only for
        // objects that can be serialized.
        return deserialize(serialize(obj), cls);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                // do nothing
            }
        }
    }

    /**
     * Attemps to load a file from the given path relative to a root folder.
     * Tries loading the file as a resource (first through this class and then through its classloader),
     * and finally as a file relative to the working directory.
     *
     * @param path The relative path of the file in relation to the root folder of the classpath
     * @return An InputStream with which to read from the found resource
     * @throws java.io.FileNotFoundException
     */
    public static InputStream loadFileFromPath(String path) throws FileNotFoundException {

        // The path is first looked up relative to this class's package, unless it starts with "/".
        // Next it is looked up from the classloader root, and last from the working directory.
        InputStream is = IOUtils.class.getResourceAsStream(path);
        if (is == null) {
            is = IOUtils.class.getClassLoader().getResourceAsStream(path);
        }

        // Load file relative to the working directory
        if (is == null) {
            // The fallback path is joined with the platform separator.
            File f = new File(System.getProperty("user.dir"), path);
            if (!f.exists()) {
                throw new FileNotFoundException("File '" + path + "' not found in relation to the classpath");
            } else {
                is = new FileInputStream(f);
            }
        }

        return is;

    }

    /**
     * Reads the whole content of the file into a ByteArray.
     */
    public static ByteArray getFileBytes(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // 2048 is only the starting capacity. addAllStreamBytes reads until the end of the
            // stream.
            ByteArray ba = new ByteArray(2048);
            ba.addAllStreamBytes(is);
            is.close();
            return ba;
        } finally {
            closeSilently(is);
        }
    }

    public static void writeToFile(ByteArray byteArray, File file) throws IOException {
        writeToFile(byteArray.getBytes(), 0, byteArray.getSize(), file);
    }

    public static void writeToFile(byte[] bytes, File file) throws IOException {
        writeToFile(bytes, 0, bytes.length, file);
    }

    public static void writeToFile(byte[] bytes, int offset, int length, File file) throws IOException {

        // Create the directories leading to the file if they do not exist yet.
        if (file.getParentFile() != null) {
            mkdirs(file.getParentFile());
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(bytes, offset, length);
            os.close();
        } finally {
            closeSilently(os);
        }

    }

    /**
     * Get total size of all files, directories are expanded.
     */
    public static long getLength(Collection<File> files) {

        // Directories add nothing themselves. Only the lengths of regular files inside them are
        // summed, at any depth.
        long length = 0;
        for (File file : files) {
            if (file.isDirectory()) {

                // Expand directory
                File[] children = file.listFiles();
                if (children != null) {
                    length += getLength(Arrays.asList(children));
                }

            } else {
                length += file.length();
            }
        }

        return length;

    }

    /**
     * Returns the path from base to target, relative to base.
     * If the base is not actually the base of target, returns null.
     *
     * Be aware that the heuristics for finding the relative path of a symlink
     * (or junction) might return unexpected results.
     *
     * WARNING: Might return unexpected results also, if the relative path has symlinks in
     * its location
     * (e.g. /home/user/Documents/Documents/file.txt)
     */
    public static String getRelativePath(File target, File base) {

        String absTarget = target.getAbsolutePath();
        String absBase = base.getAbsolutePath();

        // The check is a plain string prefix, so the base must be a leading part of the target's
        // absolute path.
        if (absTarget.equals(absBase)) {
            return "";
        }
        String prefix = absBase.endsWith(File.separator) ? absBase : absBase + File.separator;
        if (!absTarget.startsWith(prefix)) {
            return null;
        }

        // The prefix includes the separator after the base. For example, base "/a" and target
        // "/a/b/c" give "b/c".
        return absTarget.substring(prefix.length());

    }

    /**
     * Calls the processor for every file and directory below dir, recursively.
     */
    public static void traverseDir(File dir, FileProcessor processor) {

        // Each child is handed to the processor before its own contents are visited (pre-order). A
        // directory that cannot be listed is skipped silently.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                processor.processFile(child);
                // Recursion
                if (child.isDirectory()) {
                    traverseDir(child, processor);
                }
            }
        }

    }

    /**
     * Creates the directory and its missing parents; an existing directory is left as it is.
     */
    public static void createDirectoriesIfNeeded(Path dir, FileAttribute<?>... attributes) throws IOException {
        if (!Files.isDirectory(dir)) {
            Files.createDirectories(dir, attributes);
        }
    }

    /**
     * Leaves the folder existing and empty, deleting whatever it held.
     */
    public static void resetFolder(Path folder) throws IOException {
        createDirectoriesIfNeeded(folder);
        org.apache.commons.io.FileUtils.cleanDirectory(folder.toFile());
    }

    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        readFully(in, buffer, 0, buffer.length);
    }

    /**
     * Reads exactly len bytes, or throws EOFException when the stream ends before.
     */
    public static void readFully(InputStream in, byte[] buffer, int off, int len) throws IOException {
        org.apache.commons.io.IOUtils.readFully(in, buffer, off, len);
    }

    /**
     * Reads the stream to its end, discarding the bytes.
     */
    public static void consumeStreamContent(InputStream in) throws IOException {
        org.apache.commons.io.IOUtils.consume(in);
    }

    /**
     * Reads all remaining entries of the zip stream to their ends.
     */
    public static void consumeZipStreamContent(ZipInputStream in) throws IOException {
        while (in.getNextEntry() != null) {
            // closeEntry reads the entry to its end, through whatever a subclass reads it with
            in.closeEntry();
        }
    }

    /**
     * The name and address of this machine; each is null when it cannot be found.
     */
    public static LocalHost getLocalHost() {
        try {
            InetAddress address = InetAddress.getLocalHost();
            return new LocalHost(address.getCanonicalHostName(), address.getHostAddress());
        } catch (IOException e) {
            return new LocalHost(null, null);
        }
    }

    public static final class LocalHost {
        private final String hostName;
        private final String ipAddress;

        private LocalHost(String hostName, String ipAddress) {
            this.hostName = hostName;
            this.ipAddress = ipAddress;
        }

        public String getHostName() {
            return hostName;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }

}
