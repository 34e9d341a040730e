/*
 * Starts a chunked upload with file name, total size and target directory, none null.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.file.directory.Directory;

import lombok.NonNull;

public record ChunkedUploadStartRequest(@NonNull String name, @NonNull Long fileSize, @NonNull Directory targetDirectory) {
}
