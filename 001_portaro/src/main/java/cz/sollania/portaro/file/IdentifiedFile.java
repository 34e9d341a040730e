package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.id.IDdFile;

import java.time.Instant;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Hlavička souboru uloženého v databázi (tabulka fulltext_soubory). Nový, dosud neuložený soubor má id null.
 */
public interface IdentifiedFile extends IDdFile, Resource {

    @Nullable
    Long getId();

    String getName();

    void setName(String name);

    void setFilename(String filename);

    long getSize();

    @Nullable
    Integer getCreatorId();

    @Nullable
    Directory getDirectory();

    void setDirectory(@Nullable Directory directory);

    @Nullable
    FileCategory getCategory();

    void setCategory(@Nullable FileCategory category);

    @Nullable
    String getSource();

    void setSource(@Nullable String source);

    FileProcessingState getFileProcessingState();

    /**
     * Pořadí souboru v adresáři.
     */
    @Nullable
    Integer getOrder();

    void setOrder(@Nullable Integer order);

    /**
     * Typ přístupu k souboru, null = podle adresáře.
     */
    @Nullable
    FileAccessType getAccessType();

    void setAccessType(@Nullable FileAccessType accessType);

    void setFileProcessingState(FileProcessingState fileProcessingState);

    /**
     * Služba, která soubor spravuje (např. stahování obálek), null = soubor nespravuje žádná služba.
     */
    @Nullable
    String getService();

    void setService(@Nullable String service);

    /**
     * URL, na kterou soubor odkazuje (soubor je jen odkazem), null = soubor má vlastní data.
     */
    @Nullable
    String getLink();

    @Nullable
    Integer getLastModifierUserId();

    void setLastModifierUserId(@Nullable Integer lastModifierUserId);

    void setLastModificationDate(@Nullable Instant lastModificationDate);

    /**
     * Formy zobrazení odvozené z přípony souboru.
     */
    default List<FileViewForm> getViewForms() {
        return FileViewForm.resolveAllByFilename(getFilename());
    }

    default boolean hasForm(FileViewForm form) {
        return getViewForms().contains(form);
    }

}
