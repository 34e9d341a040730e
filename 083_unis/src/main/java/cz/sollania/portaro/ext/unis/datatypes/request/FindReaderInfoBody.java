/*
 * Wraps a FindReaderInfo as the namespaced findReaderInfo element, so the request payload sits
 * inside that namespace; a null inner object is rejected at construction.
 */
package cz.sollania.portaro.ext.unis.datatypes.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class FindReaderInfoBody {

    @JacksonXmlProperty(namespace = "http://people-service.example/PersonWS/", localName = "findReaderInfo")
    @NonNull
    FindReaderInfo findReaderInfo;

}
