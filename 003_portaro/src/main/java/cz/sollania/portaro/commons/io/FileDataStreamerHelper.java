/*
 * Reads a whole file through any FileDataStreamer into memory, a string or a temporary file, by
 * passing a collecting consumer and returning what it gathered.
 */
package cz.sollania.portaro.commons.io;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Util methods to help with operations with FileDataStreamer.
 */
public class FileDataStreamerHelper {

    public static byte[] loadDataToBytes(FileDataStreamer fileDataStreamer, Long fileId) {
        var streamReader = new ToByteArraySavingFileStreamConsumer();

        // A null range asks for the whole file.
        fileDataStreamer.streamData(fileId, null, streamReader);

        return streamReader.getData();
    }

    public static String loadDataToString(FileDataStreamer fileDataStreamer, Long fileId) {
        var bytes = loadDataToBytes(fileDataStreamer, fileId);

        // Bytes that are not valid UTF-8 are replaced with the replacement character, not
        // rejected.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static File loadDataToTempFile(FileDataStreamer fileDataStreamer, Long fileId) {
        var streamReader = new ToTempFileInDirectorySavingFileStreamConsumer();

        // The returned file is whatever the consumer wrote during streaming.
        fileDataStreamer.streamData(fileId, null, streamReader);

        return streamReader.getFile();
    }
}
