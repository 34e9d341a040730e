/*
 * Outer wrapper matched to the namespaced findUpdatedPeopleResponse element, which leads to the
 * login list inside it; Lombok's @NonNull rejects a null inner value at construction.
 */
package cz.sollania.portaro.ext.unis.datatypes.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class FindUpdatedPeopleResponseBody {

    @JacksonXmlProperty(namespace = "http://people-service.example/PersonWS/", localName = "findUpdatedPeopleResponse")
    @NonNull
    FindUpdatedPeopleResponse findUpdatedPeopleResponse;

}
