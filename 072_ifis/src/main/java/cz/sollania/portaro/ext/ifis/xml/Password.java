/*
 * Writes a password as element text, with its Type attribute on the same element.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import lombok.NonNull;

public record Password(
    @JacksonXmlProperty(localName="Type", isAttribute=true)
    @NonNull
    String type,

    @JacksonXmlText
    @NonNull
    String value
) {

    /**
     * The UsernameToken profile value that marks the password as plain text rather than a digest.
     */
    public static final String TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

}
