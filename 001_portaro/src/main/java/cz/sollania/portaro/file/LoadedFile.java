package cz.sollania.portaro.file;

import java.io.InputStream;

import org.jspecify.annotations.Nullable;

/**
 * Soubor, jehož data jsou k dispozici (např. stažená obálka).
 */
public interface LoadedFile extends Resource {

    /**
     * Odkud soubor pochází (např. URL, ze které byl stažen), null pokud není známo.
     */
    @Nullable
    String getSource();

    InputStream getInputStream();

    long getSize();

}
