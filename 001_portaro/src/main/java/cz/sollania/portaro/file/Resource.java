package cz.sollania.portaro.file;

/**
 * Soubor, ať už uložený v databázi ({@link IdentifiedFile}) nebo jen načtený ({@link LoadedFile}).
 */
public interface Resource {

    String getFilename();

}
