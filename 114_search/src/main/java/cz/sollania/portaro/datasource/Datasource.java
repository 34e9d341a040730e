package cz.sollania.portaro.datasource;

/**
 * Zdroj dat hledani (lokalni katalog, z-server, ...), zarazeny do skupin.
 */
public interface Datasource {

    boolean isOfGroup(String group);
}
