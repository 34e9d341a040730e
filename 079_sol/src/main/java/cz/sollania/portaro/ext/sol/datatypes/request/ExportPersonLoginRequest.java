package cz.sollania.portaro.ext.sol.datatypes.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

/**
 * Parameters of the ExportSeznamOsobXsd call: the department's SOL username and password.
 */
@Value
public class ExportPersonLoginRequest
{
    @JacksonXmlProperty(namespace = "http://tempuri.org/", localName = "username")
    @NonNull
    String username;

    @JacksonXmlProperty(namespace = "http://tempuri.org/", localName = "password")
    @NonNull
    String password;
}
