/*
 * Wraps FindUpdatedPeople in the namespaced findUpdatedPeople element, in the same way
 * FindReaderInfoBody wraps FindReaderInfo; a null inner object is rejected at construction.
 */
package cz.sollania.portaro.ext.unis.datatypes.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class FindUpdatedPeopleBody {

    @JacksonXmlProperty(namespace = "http://people-service.example/PersonWS/", localName = "findUpdatedPeople")
    @NonNull
    FindUpdatedPeople findUpdatedPeople;

}
