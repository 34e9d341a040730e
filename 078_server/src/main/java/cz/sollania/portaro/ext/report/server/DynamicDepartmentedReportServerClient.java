/*
 * Calls the external report server for a department, building a fresh Feign client on every call.
 * Each public method gets a client from getClientByDepartment, which picks credentials and codecs,
 * and then invokes one ReportServerClient method. JSON calls go through Jackson and carry a format
 * query parameter. The PDF export uses Spring's message converters, so the raw response comes back
 * as a ResponseEntity. Base URL, client id and token are looked up from the providers per
 * department on each call, so changed provider values apply to the next request.
 */
package cz.sollania.portaro.ext.report.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameterServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplateReportServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolderReportServerResponse;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;
import cz.sollania.portaro.security.SecurityManager;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

@RequiredArgsConstructor
public class DynamicDepartmentedReportServerClient implements ReportServerDepartmentedClient {

    /**
     * Format selector passed to getClientByDepartment. Only PDF_FORMAT is ever compared against,
     * so any other value is handled like JSON and sent as the format query value.
     */
    static String JSON_FORMAT = "json";
    static String PDF_FORMAT = "pdf";

    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiReaderUserIdProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiReaderUserTokenProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiEditorUserIdProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiEditorUserTokenProvider;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    /**
     * This field is initialized here, so Lombok leaves it out of the generated constructor. It
     * backs both the Jackson encoder and decoder of JSON-format clients.
     */
    @NonNull
    private final  ObjectMapper objectMapper = ReportServerObjectMapperFactory.createGenericJsonMapper();
    @NonNull
    private final ObjectFactory<HttpMessageConverters> messageConverters;
    @NonNull
    private final SecurityManager securityManager;

    @Override
    public List<ReportTemplateReportServerResponse> getTemplates(Department ctx, UserAuthentication currentAuth) {
        ReportServerClient client = getClientByDepartment(ctx, currentAuth, JSON_FORMAT);
        return client.getTemplates();
    }

    @Override
    public ServerFolderReportServerResponse getFolders(Department ctx, UserAuthentication currentAuth) {
        ReportServerClient client = getClientByDepartment(ctx, currentAuth, JSON_FORMAT);
        return client.getFolders();
    }

    @Override
    public List<PrintParameterServerResponse> getTemplateParameters(Department ctx, UserAuthentication currentAuth, String id) {
        ReportServerClient client = getClientByDepartment(ctx, currentAuth, JSON_FORMAT);
        return client.getTemplateParameters(id);
    }

    @Override
    public ResponseEntity<@NonNull Resource> getReport(String id, Map<String, Object> props, Department ctx, UserAuthentication currentAuth, Locale locale) {
        try {
            // PDF format makes the client decode through ResponseEntityDecoder, which lets the
            // export return headers such as Content-Disposition together with the body resource.
            ReportServerClient client = getClientByDepartment(ctx, currentAuth, PDF_FORMAT);
            // The department id and the locale's language code go out as the $contextDepartment
            // and $locale query parameters, next to every entry of props.
            return client.getExportReportTemplateWithParameters(id, ctx.getId(), locale.getLanguage(), props);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    private ReportServerClient getClientByDepartment(Department ctx, UserAuthentication currentAuth, String format) {
        // Users allowed the admin export action get the editor credentials and everyone else gets
        // the reader ones. The choice is made per call from the current authentication and
        // department.
        boolean adminExport = securityManager.can(ReportServerSecurityActions.REPORT_SERVER_ADMIN_EXPORT, currentAuth, ctx);
        String apiUserId;
        String apiUserToken;
        if (adminExport) {
            apiUserId = apiEditorUserIdProvider.getOn(ctx);
            apiUserToken = apiEditorUserTokenProvider.getOn(ctx);
        } else {
            apiUserId = apiReaderUserIdProvider.getOn(ctx);
            apiUserToken = apiReaderUserTokenProvider.getOn(ctx);
        }

        Encoder encoder;
        Decoder decoder;
        // Spring converters yield a ResponseEntity of Resource for the binary report, while
        // Jackson with the report-server mapper handles the typed JSON responses.
        if (format.equals(PDF_FORMAT)) {
            encoder = new SpringEncoder(messageConverters);
            decoder = new ResponseEntityDecoder(new SpringDecoder(messageConverters));
        } else {
            encoder = new JacksonEncoder(objectMapper);
            decoder = new JacksonDecoder(objectMapper);
        }
        // A new client is built for every call because the URL and credential headers depend on
        // the department and user, and nothing is cached between calls.
        return Feign.builder()
                .encoder(encoder)
                .decoder(decoder)
                .errorDecoder(new ReportErrorDecoder())
                .logger(new Slf4jLogger(ReportServerClient.class) {
                    // keep the client token out of the request logs
                    @Override
                    protected boolean shouldLogRequestHeader(String header) {
                        return !"X-ReportServer-ClientToken".equalsIgnoreCase(header);
                    }
                })
                .logLevel(Logger.Level.FULL)
                .requestInterceptor(this.userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("X-ReportServer-ClientId", apiUserId))
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("X-ReportServer-ClientToken", apiUserToken))
                .requestInterceptor(requestTemplate -> {
                    // For example, getTemplates sends GET /templates?format=json, while the PDF
                    // export sends no format parameter.
                    if (!format.equals(PDF_FORMAT)) {
                        requestTemplate.query("format", format);
                    }
                })
                .contract(new SpringMvcContract())
                .target(ReportServerClient.class, apiUrlProvider.getOn(ctx));
    }
}
