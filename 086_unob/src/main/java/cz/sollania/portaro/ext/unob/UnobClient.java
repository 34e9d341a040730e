/*
 * Declares the single GET call for person data, which sends the id as the dotazId query parameter
 * and decodes the JSON reply.
 */
package cz.sollania.portaro.ext.unob;

import cz.sollania.portaro.ext.unob.datatypes.UnobUsersDataResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The base URL actually used is the target given to the Feign builder.
 */
@FeignClient(value = "unob", url = "https://thisWillBeReplacedWithInterceptor")
public interface UnobClient {

    @GetMapping(path = "/KnihovnaAPI/Osoba")
    UnobUsersDataResponse getUsersData(@RequestParam(value = "dotazId") String id);
}
