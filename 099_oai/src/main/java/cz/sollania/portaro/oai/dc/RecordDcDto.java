/*
 * Holds the simple Dublin Core description of one record as an immutable value, which Jackson XML
 * writes as a dc root element with its children in the Dublin Core element namespace. Every field
 * is required, so building it with a null title or a null list throws a NullPointerException.
 */
package cz.sollania.portaro.oai.dc;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@JacksonXmlRootElement(
        localName = "dc",
        namespace = "http://www.openarchives.org/OAI/2.0/oai_dc/"
)
@Value
public class RecordDcDto {

    @JacksonXmlProperty(
            localName = "title",
            namespace = "http://purl.org/dc/elements/1.1/"
    )
    @NonNull String title;

    /**
     * With wrapping off, each creator string becomes its own creator element directly under dc, so
     * two creators give two sibling elements. Subjects and languages are written the same way.
     */
    @JacksonXmlProperty(
            localName = "creator",
            namespace = "http://purl.org/dc/elements/1.1/"
    )
    @JacksonXmlElementWrapper(
            useWrapping = false
    )
    @NonNull List<String> creators;

    @JacksonXmlProperty(
            localName = "subject",
            namespace = "http://purl.org/dc/elements/1.1/"
    )
    @JacksonXmlElementWrapper(
            useWrapping = false
    )
    @NonNull List<String> subjects;

    @JacksonXmlProperty(
            localName = "language",
            namespace = "http://purl.org/dc/elements/1.1/"
    )
    @JacksonXmlElementWrapper(
            useWrapping = false
    )
    @NonNull List<String> languages;

}
