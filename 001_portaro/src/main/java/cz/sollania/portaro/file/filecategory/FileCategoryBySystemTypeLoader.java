package cz.sollania.portaro.file.filecategory;

import java.util.List;

import lombok.NonNull;

public interface FileCategoryBySystemTypeLoader {

    /**
     * @throws IllegalStateException pokud daný systémový typ nemá právě jedna kategorie
     */
    @NonNull
    FileCategory singleOrThrow(@NonNull FileCategorySystemType systemType);

    /**
     * Id všech kategorií, které mají některý z daných systémových typů.
     */
    @NonNull
    List<Integer> allIdsByList(@NonNull List<FileCategorySystemType> systemTypes);

}
