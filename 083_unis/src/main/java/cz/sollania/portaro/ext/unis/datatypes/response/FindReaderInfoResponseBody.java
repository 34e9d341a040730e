/*
 * Outer wrapper matched to the namespaced findReaderInfoResponse element, which leads to the
 * FindReaderInfoResponse inside it; Lombok's @NonNull rejects a null inner value at construction.
 */
package cz.sollania.portaro.ext.unis.datatypes.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class FindReaderInfoResponseBody {

    @JacksonXmlProperty(namespace = "http://people-service.example/PersonWS/", localName = "findReaderInfoResponse")
    @NonNull
    FindReaderInfoResponse findReaderInfoResponse;

}
