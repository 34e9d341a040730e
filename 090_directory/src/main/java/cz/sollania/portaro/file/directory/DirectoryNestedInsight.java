package cz.sollania.portaro.file.directory;

import java.util.List;

import lombok.NonNull;

/**
 * Souhrn obsahu adresáře a (rekurzivně) všech jeho podadresářů.
 */
public record DirectoryNestedInsight(
        @NonNull Integer directoryId,
        @NonNull DirectoryInsight insight,
        @NonNull List<DirectoryNestedInsight> subdirectories
) {}
