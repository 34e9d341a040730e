/*
 * Answers lookups of file categories by system type by filtering the full list from the provider
 * on each call, with no caching, so every call reflects the provider's current contents.
 */
package cz.sollania.portaro.file.filecategory;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Hledá kategorie souborů podle systémového typu mezi všemi kategoriemi (povolenými i nepovolenými).
 */
@RequiredArgsConstructor
public class AllValuesProvidedFileCategoryBySystemTypeLoader implements FileCategoryBySystemTypeLoader {

    @NonNull private final AllValuesProvider<FileCategory> fileCategoryLoader;

    @Override
    public @NonNull FileCategory singleOrThrow(@NonNull FileCategorySystemType systemType) {
        // Matching uses enum identity, so categories without a system type never match.
        List<FileCategory> categories = fileCategoryLoader.getAll().stream()
                .filter(category -> category.getSystemType() == systemType)
                .toList();
        if (categories.size() != 1) {
            // For example, two categories of type TOC give the message "found 2", and none gives
            // "found 0".
            throw new IllegalStateException("Expected exactly one file category of system type %s, found %s".formatted(systemType, categories.size()));
        }
        return categories.getFirst();
    }

    @Override
    public @NonNull List<Integer> allIdsByList(@NonNull List<FileCategorySystemType> systemTypes) {
        // The null check keeps categories without a system type out even if the requested list
        // contains null; ids come out in the provider's order.
        return fileCategoryLoader.getAll().stream()
                .filter(category -> category.getSystemType() != null && systemTypes.contains(category.getSystemType()))
                .map(FileCategory::getId)
                .toList();
    }
}
