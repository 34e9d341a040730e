package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.Identified;

import org.jspecify.annotations.Nullable;

/**
 * Adresář souborů (tabulka fulltext_skupiny).
 */
public interface Directory extends Identified<Integer> {

    @Override
    Integer getId();

    /**
     * Null, pokud je znám jen id adresáře.
     */
    @Nullable
    String getName();

}
