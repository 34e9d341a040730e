/*
 * Static helpers for file work: classifying filenames by extension lists, reading and writing
 * files and resources as UTF-8 text or bytes, formatting byte sizes, joining paths and creating
 * temporary files marked for deletion at JVM exit. The byte readers wrap I/O failures in
 * RuntimeException, while the text readers and writers let IOException escape directly or through
 * SneakyThrows. Extension parsing goes through ParsedFilename, whose default six-character limit
 * decides what counts as an extension.
 */
package cz.sollania.portaro.commons.file;

import cz.sollania.portaro.commons.io.StreamUtils;
import cz.sollania.portaro.commons.util.RegExpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.InputStreamSource;
import org.springframework.core.io.Resource;
import org.springframework.lang.Nullable;
import org.springframework.util.FileCopyUtils;

/**
 * Utilita pro praci se soubory (File).
 */
@Slf4j
public class FileUtils {

    /**
     * Entries are lowercase and have no leading dot, because hasOneOfExtensions lowercases only
     * the filename; an uppercase entry here would never match.
     */
    public static final String[] TEXT_FILE_EXTENSIONS = new String[]{"css", "html", "htm", "txt", "vm", "vtl", "xml", "js"};
    public static final String[] IMAGE_FILE_EXTENSIONS = new String[]{"jpg", "jpeg", "png", "gif", "tiff", "bmp", "webp"};
    public static final String[] VIDEO_FILE_EXTENSIONS = new String[]{"mp4"};
    public static final String[] AUDIO_FILE_EXTENSIONS = new String[]{"mp3"};
    public static final String[] SPREADSHEET_FILE_EXTENSIONS = new String[]{"xls", "xlsx"};

    public static boolean isTextual(String filename) {
        return hasOneOfExtensions(filename, TEXT_FILE_EXTENSIONS);
    }

    public static boolean isTextFile(File f) {
        return isTextual(f.getName());
    }

    /**
     * Matches by suffix after prefixing a dot, so "notes.TXT" matches "txt", while a bare "txt" or
     * "mytxt" does not.
     */
    public static boolean hasOneOfExtensions(String filename, String[] availableLowercasedExtensions) {
        String name = filename.toLowerCase();
        return Arrays.stream(availableLowercasedExtensions)
            .map(extension -> "." + extension)
            .anyMatch(name::endsWith);
    }

    /**
     * Lowercases only what follows the last dot, e.g. "Photo.JPG" becomes "Photo.jpg"; a name with
     * no dot comes back unchanged.
     */
    public static String extensionToLowerCase(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition < 0) {
            return filename;
        }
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

    /**
     * Unlike the other byte readers, this one wraps any Exception, not only IOException.
     */
    public static byte[] getBytesOfFile(File file) {
        try {
            return FileCopyUtils.copyToByteArray(file);
        } catch (Exception ex) {
            throw new RuntimeException("Error while loading bytes from file %s".formatted(file), ex);
        }
    }

    public static byte[] getBytesOfInputStream(InputStream inputStream) {
        try {
            return FileCopyUtils.copyToByteArray(inputStream);
        } catch (IOException ex) {
            throw new RuntimeException("Error while loading bytes from input stream", ex);
        }
    }

    /**
     * Vraci obsah souboru jako text.
     *
     * @param f soubor
     * @return obsah souboru jako text z UTF-8 a trim
     */
    public static String readTextFile(File f) throws IOException {

        // Checking existence first gives a FileNotFoundException naming the absolute path before
        // Commons IO is called.
        if (!f.exists()) {
            throw new FileNotFoundException(String.format("Soubor (%s) neexistuje.", f.getAbsolutePath()));
        }

        String content = org.apache.commons.io.FileUtils.readFileToString(f, "UTF-8");

        // Surrounding whitespace, including a final newline, is dropped, so text written by
        // writeTextFile may not read back identically.
        return content.trim();
    }

    /**
     * SneakyThrows lets the FileNotFoundException and any read IOException escape without a throws
     * clause.
     */
    @SneakyThrows
    public static String readTextResource(Resource resource) {
        if (!resource.exists()) {
            throw new FileNotFoundException(String.format("Resource %s does not exist.", resource));
        }

        try (InputStream inputStream = resource.getInputStream()) {
            String content = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            return content.trim();
        }
    }

    /**
     * Zapise text do souboru.
     *
     * @param f       soubor
     * @param content data zapsana jako text z UTF-8
     */
    public static void writeTextFile(File f, String content) throws IOException {

        org.apache.commons.io.FileUtils.writeStringToFile(f, content, "UTF-8");

    }

    /**
     * Zapise byte array do souboru.
     *
     * @param file soubor
     * @param data data
     */
    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data);
    }

    /**
     * Zapise data ze stream do souboru.
     *
     * @param file                   soubor
     * @param readStream             stream pro cteni dat
     * @param finallyCloseReadStream true = po dokonceni zapisu do souboru ukonci nacitaci stream, jinak zustane otevreny
     */
    public static void writeStreamToFile(File file, InputStream readStream, boolean finallyCloseReadStream) throws IOException {

        // Declared outside the try so the finally block can reach it; it stays null if opening the
        // file fails.
        FileOutputStream writeStream = null;
        try {
            writeStream = new FileOutputStream(file);

            IOUtils.copy(readStream, writeStream);
        } finally {
            // Output is closed even when copying fails; the input stream is closed only on
            // request, otherwise the caller still owns it.
            StreamUtils.quietCloseAll(writeStream);
            if (finallyCloseReadStream) {
                StreamUtils.quietCloseAll(readStream);
            }
        }

    }

    /**
     * Null gives empty; otherwise the six-character default applies, so "a.tar.GZ" gives "gz" and
     * "a.backup01" gives empty.
     */
    public static Optional<String> tryParseExtension(
            @Nullable String name) {
        if (name == null) {
            return Optional.empty();
        }
        return ParsedFilename.parse(name)
            .extension()
            .map(String::toLowerCase);
    }

    /**
     * Sklada file path zavislou na platforme ze zadanych casti.
     */
    public static String path(String... parts) {
        // A separator is added only once the builder is non-empty, so path("a", "b") is "a/b" on
        // Unix, while an empty first part adds none: path("", "x") is "x".
        String separator = File.separator;
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!sb.isEmpty()) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Negative sizes give -1. Integer division truncates before rounding, so 3,000,000 bytes gives
     * 2 and 1,048,575 gives 0.
     */
    public static int toMB(long sizeInBytes) {
        if (sizeInBytes < 0) {
            return -1;
        }
        return Math.round(sizeInBytes / 1024 / 1024);
    }

    public static int toKB(long sizeInBytes) {
        if (sizeInBytes < 0) {
            return -1;
        }
        return Math.round(sizeInBytes / 1024);
    }

    /**
     * Below 2 MB the size is shown in kB: 1,500,000 bytes gives toMB 1 and so "1464kB", while
     * 3,000,000 bytes gives "2MB".
     */
    public static String bytesToString(@Nullable Long sizeInBytes) {
        if (sizeInBytes == null || sizeInBytes < 0) {
            return "N/A";
        }
        int mb = toMB(sizeInBytes);
        if (mb < 2) {
            return "%skB".formatted(toKB(sizeInBytes));
        }
        return "%sMB".formatted(mb);
    }

    /**
     * Pocita s tim, ze kB je binarni.
     */
    public static long kBToB(long sizeInKB) {
        return sizeInKB * 1024;
    }

    /**
     * Pocita s tim, ze MB je binarni.
     */
    public static long mBToB(long sizeInMb) {
        return kBToB(sizeInMb) * 1024;
    }

    /**
     * Vytvori docasny soubor, ktery se odstrani pri VM shutdown.
     */
    @SneakyThrows
    public static File createTempFile(String prefix, String suffix) {
        // The file stays on disk until normal JVM shutdown unless deleted earlier.
        File file = File.createTempFile(prefix, suffix);
        file.deleteOnExit();
        return file;
    }

    /**
     * Vytvori docasny soubor pro test, ktery se odstrani pri VM shutdown.
     *
     * @param filenameSuffixWithExtension muze zde byt zadana i pripona
     */
    @SneakyThrows
    public static File createTestTempFile(Class<?> testClass,
                                          String filenameSuffixWithExtension) {
        // The name is split so its extension becomes the suffix, e.g. "data.csv" for FooTest gives
        // prefix "test-FooTest-data" and suffix ".csv", with random characters between.
        ParsedFilename parsedFilename = ParsedFilename.parse(filenameSuffixWithExtension);
        File file = File.createTempFile("test-" + testClass.getSimpleName() + "-" + parsedFilename.mainName(),
            "." + parsedFilename.extension().orElse(null));
        file.deleteOnExit();
        return file;
    }

    /**
     * Vytvori docasny adresar pro test, ktery se odstrani pri VM shutdown.
     */
    @SneakyThrows
    public static File createTestTempDir(Class<?> testClass,
                                         String dirname) {
        Path dirPath = Files.createTempDirectory("test-" + testClass.getSimpleName() + "-" + dirname);
        File dir = dirPath.toFile();
        dir.deleteOnExit();
        return dir;
    }

    /**
     * Null is ignored and only exceptions are logged; a false return from delete is not reported.
     */
    public static void quietlyTryDeleteFile(@Nullable File file) {
        try {
            if (file != null) {
                file.delete();
            }
        } catch (Exception ex) {
            log.warn("Cannot delete file {}", file, ex);
        }
    }

    /**
     * Vrati regex, ktery odpovida koncum retezcu s nekterou z povolenych pripon souboru.
     */
    public static String extensionCheckingRegex(String[] allowedExtensions) {
        // Each extension gets a dot if missing and is escaped; the alternatives are joined with |
        // in a group anchored at the end, so {"jpg", ".png"} matches names ending in .jpg or .png.
        return "(%s)$".formatted(Arrays.stream(allowedExtensions)
            .map(ext -> RegExpUtils.escape(FileUtils.ensureExtensionStartsWithDot(ext)))
            .collect(Collectors.joining("|")));
    }

    /**
     * Requires a non-empty extension, since charAt(0) is read.
     */
    private static String ensureExtensionStartsWithDot(String extension) {
        return extension.charAt(0) == '.' ? extension : "." + extension;
    }

}
