package cz.sollania.portaro.file.filecategory;

/**
 * Systémový význam kategorie souboru.
 */
public enum FileCategorySystemType {
    COVER,
    TOC,
    IDENTIFICATION
}
