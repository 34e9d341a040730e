/*
 * Static helpers for file names, extensions, reading and writing text or bytes, joining paths and
 * human-readable sizes. The extension arrays here are also used by FileViewForm to classify files.
 * Checked IOExceptions are wrapped in RuntimeException by the byte loaders and by createTempFile,
 * while the text read and write methods declare or sneakily throw them.
 */
package cz.sollania.portaro.commons.file;

import cz.sollania.portaro.commons.io.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.InputStreamSource;
import org.springframework.core.io.Resource;
import org.springframework.lang.Nullable;
import org.springframework.util.FileCopyUtils;

public class FileUtils {

    public static final String[] TEXT_FILE_EXTENSIONS = new String[]{"css", "html", "htm", "txt", "properties", "vm", "vtl", "catalina", "xml", "js"};
    public static final String[] IMAGE_FILE_EXTENSIONS = new String[]{"jpg", "jpeg", "png", "gif", "tiff", "bmp"};
    public static final String[] VIDEO_FILE_EXTENSIONS = new String[]{"mp4"};
    public static final String[] AUDIO_FILE_EXTENSIONS = new String[]{"mp3"};

    public static boolean isTextual(String filename) {
        return hasOneOfExtensions(filename, TEXT_FILE_EXTENSIONS);
    }

    public static boolean isTextFile(File f) {
        return isTextual(f.getName());
    }

    /**
     * Only the file name is lowercased, so the extensions must already be lowercase; a suffix test
     * means "a.tar.html" matches "html", but a bare "html" without a dot does not.
     */
    public static boolean hasOneOfExtensions(String filename, String[] availableLowercasedExtensions) {
        String name = filename.toLowerCase();
        return Arrays.stream(availableLowercasedExtensions)
                .map(extension -> "." + extension)
                .anyMatch(name::endsWith)
                ;
    }

    /**
     * Only the part after the last dot is lowercased, e.g. "Photo.JPG" becomes "Photo.jpg"; a name
     * with no dot is returned unchanged.
     */
    public static String extensionToLowerCase(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition < 0)
            return filename;
        int firstLetterOfExtIdx = dotPosition + 1;
        String ext = filename.substring(firstLetterOfExtIdx);
        String lowerCasedExt = ext.toLowerCase();
        return filename.substring(0, firstLetterOfExtIdx).concat(lowerCasedExt);
    }

    public static byte[] getBytesOfResource(InputStreamSource resource) {
        try {
            return FileCopyUtils.copyToByteArray(resource.getInputStream());
        } catch (IOException ex) {
            throw new RuntimeException("Error while loading bytes from resource %s".formatted(resource), ex);
        }
    }

    public static byte[] getBytesOfFile(File file) {
        try {
            return FileCopyUtils.copyToByteArray(file);
        } catch (Exception ex) {
            throw new RuntimeException("Error while loading bytes from file %s".formatted(file), ex);
        }
    }

    public static String readTextFile(File f) throws IOException {
        if (!f.exists())
            throw new FileNotFoundException(String.format("Soubor (%s) neexistuje.", f.getAbsolutePath()));
        String content = org.apache.commons.io.FileUtils.readFileToString(f, "UTF-8");
        // Leading and trailing whitespace, including a final newline, is removed from the returned
        // content.
        return content.trim();
    }

    /**
     * SneakyThrows lets the FileNotFoundException and any IOException escape without a throws
     * clause.
     */
    @SneakyThrows
    public static String readTextResource(Resource resource) {
        if (!resource.exists())
            throw new FileNotFoundException(String.format("Resource %s does not exist.", resource));
        try (InputStream is = resource.getInputStream()) {
            String content = IOUtils.toString(is, StandardCharsets.UTF_8);
            return content.trim();
        }
    }

    public static void writeTextFile(File f, String content) throws IOException {
        org.apache.commons.io.FileUtils.writeStringToFile(f, content, "UTF-8");
    }

    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data);
    }

    /**
     * Both streams are closed when the method ends, including the caller's input stream, so the
     * caller must not reuse it.
     */
    public static void writeStreamToFile(File file, InputStream readStream) throws IOException {
        FileOutputStream writeStream = null;
        try {
            writeStream = new FileOutputStream(file);
            IOUtils.copy(readStream, writeStream);
        } finally {
            StreamUtils.quietCloseAll(readStream, writeStream);
        }
    }

    public static String removeExtension(String name) {
        if (!name.contains("."))
            return name;
        // Only the last extension is removed, e.g. "a.tar.gz" becomes "a.tar".
        return name.substring(0, name.lastIndexOf("."));
    }

    public static Optional<String> tryParseExtension(String name) {
        if (name == null || !name.contains("."))
            return Optional.empty();
        // A separator after the last dot means the dot belongs to a directory name, as in
        // "dir.v1/file", so no extension is reported; "Report.PDF" gives "pdf" and "name." gives
        // an empty string.
        final String substring = name.substring(name.lastIndexOf(".") + 1);
        if (substring.contains("/") || substring.contains("\\"))
            return Optional.empty();
        return Optional.of(substring.toLowerCase());
    }

    /**
     * Separators go only between parts, e.g. ("a","","b") gives "a//b", while an empty first part
     * adds none, so ("","b") gives "b".
     */
    public static String path(String... parts) {
        String separator = File.separator;
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }

    public static int toMB(long sizeInBytes) {
        if (sizeInBytes < 0)
            return -1;
        // Integer division truncates before Math.round, so 1,999,999 bytes gives 1, not 2;
        // negative sizes give -1.
        return Math.round(sizeInBytes / 1024 / 1024);
    }

    public static int toKB(long sizeInBytes) {
        if (sizeInBytes < 0)
            return -1;
        return Math.round(sizeInBytes / 1024);
    }

    public static String bytesToString(@Nullable Long sizeInBytes) {
        if (sizeInBytes == null || sizeInBytes < 0)
            return "N/A";
        int mb = toMB(sizeInBytes);
        // Sizes under 2 MB are shown in kB, e.g. 1,500,000 bytes gives "1464kB", while 3,000,000
        // bytes gives "2MB".
        if (mb < 2)
            return toKB(sizeInBytes) + "kB";
        else
            return mb + "MB";
    }

    public static long kBToB(long sizeInKB) {
        return sizeInKB * 1024;
    }

    public static long mBToB(long sizeInMb) {
        return sizeInMb * 1024 * 1024;
    }

    public static File createTempFile(String prefix, String suffix) {
        try {
            return File.createTempFile(prefix, suffix);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
