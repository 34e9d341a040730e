/*
 * Holds the logins returned inside a findUpdatedPeopleResponse; the list has no @NonNull check.
 */
package cz.sollania.portaro.ext.unis.datatypes.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Value;

@Value
public class FindUpdatedPeopleResponse {

    /**
     * With wrapping off, each login is its own repeated login element directly under the response,
     * with no enclosing list element.
     */
    @JacksonXmlProperty(localName = "login")
    @JacksonXmlElementWrapper(useWrapping = false)
    List<String> logins;

}
