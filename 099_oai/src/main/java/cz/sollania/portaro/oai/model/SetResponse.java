/*
 * Immutable pair of a set identifier and a human-readable set name. Lombok rejects null for either
 * one, and both are written as child elements in the OAI 2.0 namespace.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@Value
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class SetResponse {

    @JacksonXmlProperty(namespace = "http://www.openarchives.org/OAI/2.0/", localName = "setSpec")
    @NonNull
    String setSpec;

    @JacksonXmlProperty(namespace = "http://www.openarchives.org/OAI/2.0/", localName = "setName")
    @NonNull
    String setName;
}
