package cz.sollania.portaro.file.directory;

/**
 * Souhrn obsahu adresáře: zda obsahuje jiné soubory než obálky a zda má podadresáře.
 */
public record DirectoryInsight(boolean containsNonCoverFiles, boolean containsSubdirectories) {
}
