/*
 * Immutable value wrapping one login request, which Jackson XML writes as a namespaced
 * ExportSeznamOsobXsd element.
 */
package cz.sollania.portaro.ext.sol.datatypes.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class ExportPersonBodyRequest
{
    /**
     * Lombok's NonNull makes the generated constructor reject null.
     */
    @JacksonXmlProperty(namespace = "http://tempuri.org/", localName = "ExportSeznamOsobXsd")
    @NonNull
    private ExportPersonLoginRequest exportPersonLoginRequest;
}
