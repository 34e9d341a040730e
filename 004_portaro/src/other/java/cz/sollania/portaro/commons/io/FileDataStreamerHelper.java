/*
 * Loads a whole file's stream by id into memory through a byte-array reader, returning the raw
 * bytes or a string.
 */
package cz.sollania.portaro.commons.io;

import java.nio.charset.StandardCharsets;

public class FileDataStreamerHelper {

    public static byte[] loadDataToBytes(FileDataStreamer fileDataStreamer, Long fileId) {
        var toByteArrayStream = new ToByteArraySavingFileStreamReader();
        fileDataStreamer.streamData(fileId, toByteArrayStream);

        return toByteArrayStream.getData();
    }

    public static String loadDataToString(FileDataStreamer fileDataStreamer, Long fileId) {
        var bytes = loadDataToBytes(fileDataStreamer, fileId);
        // The bytes are always decoded as UTF-8, whatever the file's real encoding.
        return new String(bytes, StandardCharsets.UTF_8);
    }

}
