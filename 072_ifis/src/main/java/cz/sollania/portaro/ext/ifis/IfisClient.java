/*
 * Declares the IFIS SOAP endpoint as a Feign interface, with one POST that sends a new-document
 * envelope and returns the response envelope. IfisClientContextualProvider builds its instances
 * and targets them at the URL from settings.
 */
package cz.sollania.portaro.ext.ifis;

import cz.sollania.portaro.ext.ifis.xml.NovyDokladRequestBody;
import cz.sollania.portaro.ext.ifis.xml.NovyDokladResponseBody;
import cz.sollania.portaro.ext.ifis.xml.SecurityHeader;
import cz.sollania.portaro.soap.Header;
import cz.sollania.portaro.soap.XmlsoapEnvelope;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(
        value = "ifis",
        url = "https://thisWillBeReplacedWithInterceptor"
)
public interface IfisClient {

    /**
     * With no path given, the POST goes to the target URL itself.
     */
    @PostMapping
    XmlsoapEnvelope<Header, NovyDokladResponseBody> novyDoklad(@RequestBody XmlsoapEnvelope<SecurityHeader, NovyDokladRequestBody> request);

}
