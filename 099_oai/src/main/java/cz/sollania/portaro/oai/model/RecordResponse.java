/*
 * Models one record in a verb response as a header plus optional metadata, both in the same XML
 * namespace, with factories for the active and deleted forms.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public record RecordResponse(
        @JacksonXmlProperty(localName = "header", namespace = "http://www.openarchives.org/OAI/2.0/")
        @NonNull HeaderResponse header,
        @Nullable
        @JacksonXmlProperty(localName = "metadata", namespace = "http://www.openarchives.org/OAI/2.0/")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        MetadataContainer metadata
) {
    public static RecordResponse ofActive(
            @NonNull HeaderResponse header,
            @NonNull MetadataContainer metadata
    ) {
        return new RecordResponse(header, metadata);
    }

    public static RecordResponse ofDeleted(
            @NonNull HeaderResponse header
    ) {
        // A deleted record has no metadata, and NON_NULL on that component leaves the metadata
        // element out of the XML, so only the header is written.
        return new RecordResponse(header, null);
    }
}
