/*
 * Immutable XML request payload that carries one required login, written as a login element;
 * Lombok's @NonNull rejects a null login at construction.
 */
package cz.sollania.portaro.ext.unis.datatypes.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class FindReaderInfo {

    @JacksonXmlProperty(localName = "login")
    @NonNull
    String login;


}
