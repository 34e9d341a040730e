package cz.sollania.portaro.commons.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.lang.Nullable;

/**
 * Reader of data stream
 */
public interface FileStreamReader {

    /**
     * Reads data from stream and save file
     *
     * @param filename      target file name (full relative path in entry)
     * @param size          size of stream
     * @param inputStream   data stream of file
     */
    void read(String filename, @Nullable Long size, InputStream inputStream);

    static void readFromBytes(FileStreamReader reader, String filename, byte[] bytes) {
        // The array length is passed as the size, so readers always see a known size.
        reader.read(filename, (long) bytes.length, new ByteArrayInputStream(bytes));

    }

    static void readFromString(FileStreamReader reader, String filename, String text) {
        var bytes = text.getBytes(StandardCharsets.UTF_8);
        FileStreamReader.readFromBytes(reader, filename, bytes);
    }

}
