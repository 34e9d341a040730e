package cz.sollania.portaro.ext.obalkyknih.metadata;

/**
 * Interfaces representing data received from the *obalkyknih.cz* web service
 */
public sealed interface Metadata permits DocumentMetadata, AuthorityMetadata {
    /**
     * May return null when the service has no cover for the record.
     */
    String getCoverUrl();

    String getBacklinkUrl();
}
