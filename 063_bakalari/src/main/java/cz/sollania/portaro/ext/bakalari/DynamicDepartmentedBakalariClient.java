/*
 * Fetches staff and student data from a remote HTTP API whose base URL and basic-auth credentials
 * depend on the department. Each public call builds a fresh Feign client for the given department
 * and invokes one endpoint on it. Nothing is cached between calls, so the URL and credentials are
 * looked up again on every request.
 */
package cz.sollania.portaro.ext.bakalari;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariStudentDataResponse;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariTeachersDataResponse;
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
public class DynamicDepartmentedBakalariClient implements BakalariDepartmentedClient {

    /**
     * Resolved for the department on every request; the result becomes the base URL the built
     * client targets.
     */
    private final @NonNull ContextualProvider<Department, @NonNull String> apiUrlProvider;

    private final @NonNull ContextualProvider<Department, @NonNull String> apiUsernameProvider;

    private final @NonNull ContextualProvider<Department, @NonNull String> apiPasswordProvider;

    /**
     * Added to every built client along with the Accept header and basic-auth interceptors.
     */
    private final @NonNull RequestInterceptor userAgentAddingInterceptor;

    private final @NonNull ObjectMapper objectMapper;

    @Override
    public BakalariTeachersDataResponse getStaffData(Department department) {
        return getClientByDepartment(department).getTeachersData();
    }

    @Override
    public BakalariStudentDataResponse getStudentsData(Department department) {
        return getClientByDepartment(department).getStudentData();
    }

    /**
     * Builds a new client on each call by resolving the URL, username and password for the
     * department. The shared ObjectMapper is used both to encode requests and to decode responses.
     */
    private BakalariClient getClientByDepartment(Department department) {
        // SpringMvcContract makes Feign read Spring MVC mapping annotations on the client
        // interface instead of Feign's own annotations.
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .logger(new Slf4jLogger(BakalariClient.class))
                // headers (incl. basic auth credentials) must not be logged
                .logLevel(Logger.Level.BASIC)
                .requestInterceptor(this.userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Accept", "application/json"))
                .requestInterceptor(new BasicAuthRequestInterceptor(
                        this.apiUsernameProvider.getOn(department),
                        this.apiPasswordProvider.getOn(department)
                ))
                .contract(new SpringMvcContract())
                .target(BakalariClient.class, this.apiUrlProvider.getOn(department));
    }

}
