/*
 * Declares the SOAP POST that exports SOL persons, sent to the base URL itself with no extra path.
 */
package cz.sollania.portaro.ext.sol;

import cz.sollania.portaro.ext.sol.datatypes.request.ExportPersonBodyRequest;
import cz.sollania.portaro.ext.sol.datatypes.response.ExportedPersonBodyResponse;
import cz.sollania.portaro.soap.HeadlessW3SoapEnvelope;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * DynamicDepartmentedSolClient builds this client with Feign.builder and passes its own URL to
 * target, so this url attribute is not read on that path.
 */
@FeignClient(name = "sol", url = "https://thisWillBeReplacedWithInterceptor")
public interface SolClient {

    @PostMapping
    HeadlessW3SoapEnvelope<ExportedPersonBodyResponse> getExportPerson(@RequestBody HeadlessW3SoapEnvelope<ExportPersonBodyRequest> exportPerson);

}
