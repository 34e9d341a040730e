/*
 * Input for creating a directory, where a null parent means a top-level directory. The two
 * factories name those two cases.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.file.FileAccessType;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record ParentableDirectoryCreateCommand(
        @Nullable Integer parentDirectoryId,
        @NonNull String name,
        @NonNull FileAccessType accessType
) {

    /**
     * The parent is null, so the created directory has an empty parent id.
     */
    public static ParentableDirectoryCreateCommand ofNewTopDirectory(@NonNull String name, @NonNull FileAccessType accessType) {
        return new ParentableDirectoryCreateCommand(null, name, accessType);
    }

    public static ParentableDirectoryCreateCommand ofNewDirectory(@NonNull Integer parentDirectoryId, @NonNull String name, @NonNull FileAccessType accessType) {
        return new ParentableDirectoryCreateCommand(parentDirectoryId, name, accessType);
    }

}
