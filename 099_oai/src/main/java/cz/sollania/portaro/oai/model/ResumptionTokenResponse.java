/*
 * Immutable value that Jackson XML writes as a resumption token element. The cursor is a required
 * attribute, the expiration date and complete list size are optional attributes, and the token
 * string is the element text. Null fields are left out of the output entirely.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Value
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResumptionTokenResponse {

    /**
     * Written as a UTC string to whole seconds, with an offset suffix and no fractional part.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "expirationDate")
    @Nullable
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ssXX", timezone = "Z")
    Instant expirationDate;

    @JacksonXmlProperty(isAttribute = true, localName = "completeListSize")
    @Nullable
    Integer completeListSize;

    @JacksonXmlProperty(isAttribute = true, localName = "cursor")
    @NonNull
    Integer cursor;

    @JacksonXmlText
    @Nullable
    String value;

}
