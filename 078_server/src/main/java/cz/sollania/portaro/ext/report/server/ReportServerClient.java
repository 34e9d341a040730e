/*
 * Declares the report server's HTTP endpoints with Spring MVC annotations so that Feign can turn
 * each method into a GET request. Here it is built by DynamicDepartmentedReportServerClient
 * through Feign.builder. That builder supplies the per-department base URL, credential headers and
 * codecs, so its requests go to the department URL passed to target rather than the url in the
 * FeignClient annotation.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.ext.report.server.datatypes.PrintParameterServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplateReportServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolderReportServerResponse;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "reportServer", url = "https://thisWillBeReplacedWithInterceptor")
public interface ReportServerClient {


    @GetMapping(path = "/templates")
    List<ReportTemplateReportServerResponse> getTemplates();

    @GetMapping(path = "/management/templatefolders")
    ServerFolderReportServerResponse getFolders();


    @GetMapping(path = "/report/{id}/parameters")
    List<PrintParameterServerResponse> getTemplateParameters(@PathVariable String id);

    /**
     * Sends only the two fixed $-prefixed parameters; the variant below also sends template
     * parameters.
     */
    @GetMapping(path = "/report/{id}/export")
    ResponseEntity<@NonNull Resource> getExportReportTemplate(@PathVariable String id,
                                                              @RequestParam("$contextDepartment") int contextDepartment,
                                                              @RequestParam("$locale") String locale);

    /**
     * Same path as the method above, but each entry of the props map is sent as its own query
     * parameter next to $contextDepartment and $locale.
     */
    @GetMapping(path = "/report/{id}/export")
    ResponseEntity<@NonNull Resource> getExportReportTemplateWithParameters(@PathVariable String id,
                                                                            @RequestParam("$contextDepartment") int contextDepartment,
                                                                            @RequestParam("$locale") String locale,
                                                                            @RequestParam Map<String, Object> props);

}
