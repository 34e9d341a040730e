/*
 * Describes one metadata format for the ListMetadataFormats reply: its prefix, schema location and
 * XML namespace, each written as a child element in the OAI-PMH 2.0 namespace.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

/**
 * All three values are required, and null makes the constructor throw.
 */
public record MetadataFormatResponse(
        @JacksonXmlProperty(localName = "metadataPrefix", namespace = "http://www.openarchives.org/OAI/2.0/")
        @NonNull String metadataPrefix,
        @JacksonXmlProperty(localName = "schema", namespace = "http://www.openarchives.org/OAI/2.0/")
        @NonNull String schema,
        @JacksonXmlProperty(localName = "metadataNamespace", namespace = "http://www.openarchives.org/OAI/2.0/")
        @NonNull String metadataNamespace) {
}
