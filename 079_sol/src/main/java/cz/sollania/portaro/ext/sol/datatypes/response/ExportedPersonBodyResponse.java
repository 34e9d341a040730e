/*
 * Immutable value into which Jackson XML reads the namespaced ExportSeznamOsobXsdResponse element
 * as one exported-person response.
 */
package cz.sollania.portaro.ext.sol.datatypes.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class ExportedPersonBodyResponse
{
    /**
     * Lombok's NonNull makes the generated constructor reject null.
     */
    @JacksonXmlProperty(namespace = "http://tempuri.org/", localName = "ExportSeznamOsobXsdResponse")
    @NonNull
    private ExportedPersonResponse exportedPersonResponse;
}
