package cz.sollania.portaro.ext.sol.datatypes.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

/**
 * Answer of the ExportSeznamOsobXsd call: the exported persons as one XML text (an inline XSD
 * schema followed by one element per person).
 */
@Value
public class ExportedPersonResponse
{
    @JacksonXmlProperty(namespace = "http://tempuri.org/", localName = "ExportSeznamOsobXsdResult")
    @NonNull
    String result;
}
