/*
 * Full new state of an existing directory, which ParentableDirectoryUpdater applies.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.file.FileAccessType;

import lombok.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Every field is required except the parent id.
 */
public record ParentableDirectoryEditationCommand(
        @NonNull Integer id,
        @Nullable Integer parentDirectoryId,
        @NonNull Integer order,
        @NonNull String name,
        @NonNull FileAccessType accessType
) {
}
