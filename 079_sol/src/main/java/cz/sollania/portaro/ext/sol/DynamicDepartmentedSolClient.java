/*
 * Fetches the person list of the SOL system for one department over a SOAP call and turns it into
 * SolUser objects. getSolPersons puts the department's credentials into the request envelope and
 * gets a Feign SolClient from getClientByDepartment, aimed at that department's URL. It posts the
 * envelope, strips the schema out of the returned result string and parses the rest with
 * xmlMapper.
 */
package cz.sollania.portaro.ext.sol;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sol.datatypes.SolUser;
import cz.sollania.portaro.ext.sol.datatypes.request.ExportPersonBodyRequest;
import cz.sollania.portaro.ext.sol.datatypes.request.ExportPersonLoginRequest;
import cz.sollania.portaro.ext.sol.datatypes.response.ExportedPersonBodyResponse;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;
import cz.sollania.portaro.soap.Envelope;
import cz.sollania.portaro.soap.HeadlessW3SoapEnvelope;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.cloud.openfeign.support.SpringMvcContract;

@RequiredArgsConstructor
public class DynamicDepartmentedSolClient implements SolDepartmentedClient {

    /**
     * URL, user name and password are each resolved per department on every getSolPersons call, so
     * different departments can target different endpoints with different credentials.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUrl;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUser;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiPassword;

    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ObjectMapper xmlMapper;

    @SneakyThrows
    @Override
    public List<SolUser> getSolPersons(Department department) {
        HeadlessW3SoapEnvelope<ExportPersonBodyRequest> envelopeRequest = new HeadlessW3SoapEnvelope<>(new ExportPersonBodyRequest(new ExportPersonLoginRequest(apiUser.getOn(department), apiPassword.getOn(department))));
        SolClient client = getClientByDepartment(department);
        Envelope<ExportedPersonBodyResponse> envelopeResponse = client.getExportPerson(envelopeRequest);
        // the response embeds an inline XSD schema, which must be stripped before mapping
        String result = envelopeResponse.body().getExportedPersonResponse().getResult().replaceAll("<xs:schema[\\s\\S]*?</xs:schema>", "");
        // The anonymous TypeReference keeps the List<SolUser> element type at runtime, which a
        // plain List.class would lose; for example "<a><xs:schema>…</xs:schema><b/></a>" reaches
        // this line as "<a><b/></a>".
        return xmlMapper.readValue(result, new TypeReference<List<SolUser>>(){});

    }

    private SolClient getClientByDepartment(Department department) {
        return Feign.builder()
                .encoder(new JacksonEncoder(xmlMapper))
                .decoder(new JacksonDecoder(xmlMapper))
                .logger(new Slf4jLogger(SolClient.class))
                .logLevel(Logger.Level.BASIC)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Content-Type", "application/soap+xml"))
                .contract(new SpringMvcContract())
                .target(SolClient.class, apiUrl.getOn(department));
    }
}
