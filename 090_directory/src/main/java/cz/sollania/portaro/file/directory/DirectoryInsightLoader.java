package cz.sollania.portaro.file.directory;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public interface DirectoryInsightLoader {

    /**
     * @param forbiddenFileIds soubory, které se nepočítají (např. obálka)
     * @param forbiddenFileCategoryIds kategorie souborů, které se nepočítají; null = žádné
     * @param allowedFileCategoryIds počítají se jen soubory těchto kategorií; null = všechny
     */
    DirectoryInsight getByDirectory(@NonNull Integer directoryId,
                                    @NonNull List<Long> forbiddenFileIds,
                                    @Nullable List<Integer> forbiddenFileCategoryIds,
                                    @Nullable List<Integer> allowedFileCategoryIds);

    /**
     * Souhrn adresáře a všech jeho podadresářů (do libovolné hloubky), parametry jako u {@link #getByDirectory}.
     */
    DirectoryNestedInsight getNestedByDirectory(@NonNull Integer directoryId,
                                                @NonNull List<Long> forbiddenFileIds,
                                                @Nullable List<Integer> forbiddenFileCategoryIds,
                                                @Nullable List<Integer> allowedFileCategoryIds);

}
