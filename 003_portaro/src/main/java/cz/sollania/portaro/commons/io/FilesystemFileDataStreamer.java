/*
 * Streams a file stored on the local filesystem, found by its location, to a consumer, limiting
 * the input stream to the requested byte range.
 */
package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public class FilesystemFileDataStreamer implements SpecificFileDataStreamer{

    @NonNull
    private final LocalFilesystemService localFilesystemService;

    /**
     * Checked IOException from the filesystem service is rethrown without being declared.
     */
    @SneakyThrows
    @Override
    public void streamData(@NonNull Long id, @NonNull String location, @NonNull FileStreamConsumer reader, @Nullable String forcedFilename, @Nullable BytesRange range) {
        var file = localFilesystemService.getValidatedFile(location);
        var length = file.size();
        // The range is resolved against the full file size, and StreamInfo receives both.
        var absRange = BytesRange.toAbsoluteRange(range, length);

        try(var is = localFilesystemService.getInputStream(file, absRange)) {
            // A forced filename overrides the stored one; the id is not used.
            String filename = forcedFilename != null ? forcedFilename : file.getFilename();

            reader.consume(StreamInfo.detectFile(filename, length, absRange), is);
        }
    }
}
