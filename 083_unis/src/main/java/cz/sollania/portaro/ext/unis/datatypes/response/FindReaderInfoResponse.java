/*
 * Holds the person element of a findReaderInfoResponse as a UnisPerson; unlike the request types,
 * person has no @NonNull check, so it can be null.
 */
package cz.sollania.portaro.ext.unis.datatypes.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import cz.sollania.portaro.ext.unis.datatypes.unis.UnisPerson;

import lombok.Value;

@Value
public class FindReaderInfoResponse {

    @JacksonXmlProperty(localName = "person")
    UnisPerson person;

}
