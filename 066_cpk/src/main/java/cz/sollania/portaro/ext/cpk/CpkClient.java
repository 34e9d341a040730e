/*
 * Feign interface for the two CPK GET endpoints, search and record. Both return the same
 * SearchCpkResponse shape.
 */
package cz.sollania.portaro.ext.cpk;

import cz.sollania.portaro.ext.cpk.json.SearchCpkResponse;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "cpk", url = "https://thisWillBeReplacedWithInterceptor")
public interface CpkClient {

    /**
     * Parameters named with [] are sent once per list element. Callers pass null for type or
     * filter, and Feign drops null-valued query parameters from the URL.
     */
    @GetMapping(path = "/api/v1/search")
    SearchCpkResponse search(
        @RequestParam(value = "type") String type,
        @RequestParam(value = "lookfor") String lookfor,
        @RequestParam(value = "sort") String sort,
        @RequestParam(value = "page") Integer page,
        @RequestParam(value = "limit") Integer limit,
        @RequestParam(value = "filter[]") List<String> filter,
        @RequestParam(value = "field[]") List<String> field);

    /**
     * Returns the search response shape, so callers convert it with the search converter and then
     * check that it holds one record.
     */
    @GetMapping(path = "/api/v1/record")
    SearchCpkResponse record(
            @RequestParam(value = "id") String id,
            @RequestParam(value = "field[]") List<String> field);

}
