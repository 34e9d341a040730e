package cz.sollania.portaro.oai.model;

/**
 * Marker interface for metadata content types.
 */
public interface MetadataContainer {
}
