package cz.sollania.portaro.file;

import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.filecategory.FileCategory;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * New header values of an existing file (its data stay).
 */
public record IdentifiedFileUpdateCommand(
        @NonNull IdentifiedFile file,
        @Nullable Directory directory,
        @NonNull String name,
        @NonNull String filename,
        @Nullable Integer order,
        @Nullable FileCategory category,
        @Nullable FileAccessType accessType
) {}
