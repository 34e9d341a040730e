package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

/**
 * Null fields such as status or datestamp are left out instead of being written as empty elements;
 * status is the header's attribute, as the protocol has it (<header status="deleted">).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Value
public class HeaderResponse {

    @JacksonXmlProperty(
            localName = "identifier",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull String identifier;

    /**
     * Only the date part is written, read in UTC, so time of day is dropped: an instant late on
     * one day UTC shows that date alone.
     */
    @JacksonXmlProperty(
            localName = "datestamp",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @Nullable
    @JsonFormat(
            shape = JsonFormat.Shape.STRING,
            pattern = "yyyy-MM-dd",
            timezone = "Z"
    )
    Instant datestamp;

    @JacksonXmlProperty(
            localName = "status",
            isAttribute = true
    )
    @Nullable Status status;

    /**
     * Each set is written as its own repeated setSpec element; an empty list writes none.
     */
    @JacksonXmlProperty(
            localName = "setSpec",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @JacksonXmlElementWrapper(
            useWrapping = false
    )
    @NonNull List<String> setSpecs;

}
