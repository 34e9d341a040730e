package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.QueueInputStream;
import org.springframework.util.Assert;

/**
 * This data streamer send deflated files
 *
 */
@AllArgsConstructor
public class ZippingBulkFileDataStreamer implements BulkFileDataStreamer {

    /**
     * Create zipping bulk streamer which not bypass file on single file send request.
     *
     * @param fileDataStreamer data streamer that contain specific extension for zip process on output stream
     * @return Data streamer
     */
    public static ZippingBulkFileDataStreamer ofDefaultZipper(@NonNull FileDataStreamer fileDataStreamer) {
        // Bypass is off, so even a single id is wrapped in a ZIP.
        return new ZippingBulkFileDataStreamer(fileDataStreamer, new BasicFileZipper(), false);
    }

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @NonNull
    private final FileZipper fileZipper;

    private final boolean bypassOnSingleFile;

    /**
     * Set on single file request do bypass zipping process and send file directly
     *
     * @return new streamer with bypass enabled
     */
    public ZippingBulkFileDataStreamer bypassOnSingleFile() {
        return new ZippingBulkFileDataStreamer(fileDataStreamer, fileZipper, true);
    }

    @SneakyThrows
    @Override
    public void streamData(@NonNull List<Long> ids, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {

        // An empty id list is rejected, because there would be nothing to stream or zip.
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("No files specified for stream");
        }

        // For single file we can serve this immediately without any need for temp zip
        if (bypassOnSingleFile && ids.size() == 1) {
            // The range is honoured only on this single-file path.
            fileDataStreamer.streamData(ids.getFirst(), range, streamConsumer);
            return;
        }

        // If more than one file, we need to pack files to single response ZIP
        Assert.isNull(range, "Range parameter is not supported for bulk files stream");

        // The whole archive is built in memory, so memory use grows with the total compressed size
        // of all files.
        final ByteArrayOutputStream zipDataWrite = new ByteArrayOutputStream();

        // Closing the ZipOutputStream writes the central directory. The archive is complete only
        // after this block, which is why reading happens afterwards.
        try (ZipOutputStream deflatingWrite = new ZipOutputStream(zipDataWrite)) {
            DeflatingStreamConsumer deflatingStreamConsumer = new DeflatingStreamConsumer(deflatingWrite);
            for (var id : ids) {
                fileDataStreamer.streamData(id, null, deflatingStreamConsumer);
            }
        }

        try (QueueInputStream zipDataRead = IOUtils.copy(zipDataWrite)) {
            // The length is taken from the finished buffer, so the consumer receives an exact
            // total size.
            streamConsumer.consume(StreamInfo.wholeFile("files.zip", (long) zipDataWrite.size()), zipDataRead);
        }
    }

    /**
     * This provider for deflating stream. Each single stream handled is put into zip. Zip structure should be finalized
     * immediately after processing last stream.
     *
     */
    @RequiredArgsConstructor
    private static class DeflatingStreamConsumer implements FileStreamConsumer {

        private final static int BUFFER_SIZE = 4096;

        @NonNull private final ZipOutputStream deflatingWrite;

        private final Set<String> entryNames = new HashSet<>();

        @SneakyThrows
        @Override
        public void consume(@NonNull StreamInfo info, @NonNull InputStream inputStream) {

            try {
                var dataBuffer = new byte[BUFFER_SIZE];
                int count;

                // Entries take the streamed filename; a zip refuses duplicate entries, so a name
                // already in the zip (two files may share a file name) is numbered: 2_cover.png.
                String entryName = info.filename();
                for (int i = 2; !entryNames.add(entryName); i++) {
                    entryName = i + "_" + info.filename();
                }
                final ZipEntry entry = new ZipEntry(entryName);
                // putNextEntry closes any previous entry itself, so no explicit closeEntry is
                // needed between files.
                deflatingWrite.putNextEntry(entry);

                while ((count = inputStream.read(dataBuffer, 0, BUFFER_SIZE)) != -1) {
                    deflatingWrite.write(dataBuffer, 0, count);
                }

            } finally {
                // Only the input is closed here. The zip stream must stay open for the following
                // entries.
                StreamUtils.quietCloseAll(inputStream);
            }
        }
    }


}
