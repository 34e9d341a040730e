/*
 * Calls the Edookit employee-list and student-list endpoints for a given department. The base URL
 * and the Basic credentials are looked up per department. Each public method builds a fresh Feign
 * proxy of EdookitClient through getClientByDepartment and makes one request on it. Nothing is
 * cached between calls, so changed settings take effect on the next call.
 */
package cz.sollania.portaro.ext.edookit;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitStudentDataResponse;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitTeacherDataResponse;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.auth.BasicAuthRequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.cloud.openfeign.support.SpringMvcContract;

@AllArgsConstructor
public class DynamicDepartmentedEdookitClient implements EdookitDepartmentedClient {

    /**
     * Per-department base URL. EdookitClient's paths, such as /api/student-data/v1/list, are
     * appended to it.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUsernameProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiPasswordProvider;
    /**
     * Added to every request before the Accept and Basic auth interceptors.
     */
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ObjectMapper objectMapper;

    /**
     * Builds a new client, then issues one GET to the employee-data endpoint.
     */
    @Override
    public EdookitTeacherDataResponse getEmployeeData(Department department) {
        return getClientByDepartment(department).getEmployeeData();
    }

    @Override
    public EdookitStudentDataResponse getStudentsData(Department department) {
        return getClientByDepartment(department).getStudentData();
    }

    private EdookitClient getClientByDepartment(Department department) {
        // BASIC logging records the request line, the response status and the elapsed time,
        // without headers or bodies.
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .logger(new Slf4jLogger(EdookitClient.class))
                .logLevel(Logger.Level.BASIC)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Accept", "application/json"))
                .requestInterceptor(new BasicAuthRequestInterceptor(apiUsernameProvider.getOn(department), apiPasswordProvider.getOn(department)))
                .contract(new SpringMvcContract())
                .target(EdookitClient.class, apiUrlProvider.getOn(department));
    }

}
