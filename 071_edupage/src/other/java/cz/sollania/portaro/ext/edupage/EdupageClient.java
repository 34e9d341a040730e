/*
 * Declares the single Edupage call, a GET to /eduapi returning base data.
 * DynamicDepartmentedEdupageClient supplies its query parameters and real base URL.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.ext.edupage.datatypes.EdupageDataResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

@FeignClient(name = "edupage", url = "https://thisWillBeReplacedWithInterceptor")
public interface EdupageClient {

    @GetMapping(path = "/eduapi")
    EdupageDataResponse getBaseData();

}
