/*
 * Defines the department-aware calls to the report server. Every method takes the department and
 * the current authentication, so an implementation can pick the base URL and credentials per call.
 * The methods return the report server's raw response types. The export returns a ResponseEntity,
 * so headers such as the file name stay available to the caller.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameterServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplateReportServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolderReportServerResponse;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

public interface ReportServerDepartmentedClient {

    List<ReportTemplateReportServerResponse> getTemplates(Department ctx, UserAuthentication currentAuth);

    ServerFolderReportServerResponse getFolders(Department ctx, UserAuthentication currentAuth);

    List<PrintParameterServerResponse> getTemplateParameters(Department ctx, UserAuthentication currentAuth, String id);

    /**
     * The argument order differs from the other methods: id and props come first, then the
     * department and authentication, and the locale last.
     */
    ResponseEntity<@NonNull Resource> getReport(String id, Map<String, Object> props, Department ctx, UserAuthentication currentAuth, Locale locale);

}
