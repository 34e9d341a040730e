package cz.sollania.portaro.maps;

/**
 * Objekt, které lze zaznamenat na mapě.
 */
public interface MapMarker {

    /**
     * Název objektu na mapě.
     */
    String name();

    /**
     * Souřadnice objektu na mapě.
     */
    Coordinates coordinates();
}
