/*
 * Feign interface with a single GET to /eduapi, decoded into EdupageDataResponse; the base URL and
 * query come from the builder.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.ext.edupage.datatypes.EdupageDataResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

@FeignClient(name = "edupage",
        url = "https://thisWillBeReplacedWithInterceptor"
)
public interface EdupageClient {

    @GetMapping(path = "/eduapi")
    EdupageDataResponse getBaseData();
}
