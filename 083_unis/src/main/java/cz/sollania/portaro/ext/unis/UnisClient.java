/*
 * Declares the two UNIS person-service operations as a Feign interface. Both POST a SOAP envelope
 * to /PersonWS and receive an envelope back, and only the body types distinguish the two
 * operations.
 */
package cz.sollania.portaro.ext.unis;

import cz.sollania.portaro.ext.unis.datatypes.request.FindReaderInfoBody;
import cz.sollania.portaro.ext.unis.datatypes.request.FindUpdatedPeopleBody;
import cz.sollania.portaro.ext.unis.datatypes.response.FindReaderInfoResponseBody;
import cz.sollania.portaro.ext.unis.datatypes.response.FindUpdatedPeopleResponseBody;
import cz.sollania.portaro.soap.Header;
import cz.sollania.portaro.soap.XmlsoapEnvelope;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "unis", url = "https://thisWillBeReplacedWithInterceptor")
public interface UnisClient {
    /**
     * DynamicDepartmentedUnisClient targets the department's URL, and this path is appended to it.
     */
    @PostMapping(path = "/PersonWS")
    XmlsoapEnvelope<Header, FindUpdatedPeopleResponseBody> getUpdatedPeople(@RequestBody XmlsoapEnvelope<Header, FindUpdatedPeopleBody> request);
    @PostMapping(path = "/PersonWS")
    XmlsoapEnvelope<Header, FindReaderInfoResponseBody> getReaderInfo(@RequestBody XmlsoapEnvelope<Header, FindReaderInfoBody> request);
}
