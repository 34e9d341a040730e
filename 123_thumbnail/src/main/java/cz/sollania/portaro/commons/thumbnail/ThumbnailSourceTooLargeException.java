/*
 * Unchecked signal that a file is over a thumbnail size limit, carrying both sizes; the file id
 * goes only into the message.
 */
package cz.sollania.portaro.commons.thumbnail;

import lombok.Getter;
import lombok.NonNull;

/**
 * The file is too large to make a thumbnail of.
 */
@Getter
public class ThumbnailSourceTooLargeException extends RuntimeException {

    private final long fileSize;
    private final long maxFileSize;

    public ThumbnailSourceTooLargeException(@NonNull Long fileId, long fileSize, long maxFileSize) {
        // The message gives the id, the size and the limit, the sizes in bytes.
        super("File %s (%s B) is larger than %s B, no thumbnail is made of it".formatted(fileId, fileSize, maxFileSize));
        this.fileSize = fileSize;
        this.maxFileSize = maxFileSize;
    }
}
