/*
 * Immutable carrier of a download URL, which may be null, with the target file category and
 * description.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.file.filecategory.FileCategory;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public record FileDownloadCommand(
        @Nullable String url,
        @NonNull FileCategory fileCategory,
        @NonNull String description
) {
}
