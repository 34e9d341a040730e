/*
 * Calls the UNIS SOAP person service for a given department, building a new Feign client on each
 * call from that department's URL, username and password settings. getUpdatedPeople asks for
 * people changed since the day of the department's latest sync event, or since 90 days ago if
 * there is none. getReaderInfo looks up one login and records either the request and response or
 * the failure as an event.
 */
package cz.sollania.portaro.ext.unis;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.EventEntity;
import cz.sollania.portaro.event.EventEntityLoader;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.unis.datatypes.request.FindReaderInfo;
import cz.sollania.portaro.ext.unis.datatypes.request.FindReaderInfoBody;
import cz.sollania.portaro.ext.unis.datatypes.request.FindUpdatedPeople;
import cz.sollania.portaro.ext.unis.datatypes.request.FindUpdatedPeopleBody;
import cz.sollania.portaro.ext.unis.datatypes.response.FindReaderInfoResponse;
import cz.sollania.portaro.ext.unis.datatypes.response.FindReaderInfoResponseBody;
import cz.sollania.portaro.ext.unis.datatypes.response.FindUpdatedPeopleResponse;
import cz.sollania.portaro.ext.unis.datatypes.response.FindUpdatedPeopleResponseBody;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;
import cz.sollania.portaro.soap.Header;
import cz.sollania.portaro.soap.XmlsoapEnvelope;

import feign.Feign;
import feign.RequestInterceptor;
import feign.auth.BasicAuthRequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cloud.openfeign.support.SpringMvcContract;

/**
 * Keeps no mutable state: all fields are final and injected, and per-department values are
 * resolved again on each call.
 */
@Slf4j
@RequiredArgsConstructor
public class DynamicDepartmentedUnisClient implements UnisDepartmentedClient {

    /**
     * Each provider returns the setting for the given department, and they are read every time a
     * client is built.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUsernameProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiPasswordProvider;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    /**
     * Serves as both the request encoder and the response decoder, so envelopes are sent and read
     * as XML even though Feign's Jackson codec classes are used.
     */
    @NonNull
    private final ObjectMapper xmlMapper;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final EventEntityLoader eventEntityLoader;
    @NonNull
    private final Provider<ZoneId> zoneIdProvider;

    @Override
    public FindUpdatedPeopleResponse getUpdatedPeople(Department department) {
        // Only the calendar day is sent, so the time of the last sync is dropped.
        final LocalDate lastUpdateDate = getLastUpdateDate(department);

        final XmlsoapEnvelope<Header, FindUpdatedPeopleBody> envelopeRequest = new XmlsoapEnvelope<>(
                new Header(), new FindUpdatedPeopleBody(new FindUpdatedPeople(lastUpdateDate))
        );

        // Unlike getReaderInfo, failures here are not caught or recorded as events; they propagate
        // to the caller.
        final XmlsoapEnvelope<Header, FindUpdatedPeopleResponseBody> envelope = getClientByDepartment(department).getUpdatedPeople(envelopeRequest);

        return envelope.body().getFindUpdatedPeopleResponse();
    }

    // Falls back to the last 90 days when no previous sync event exists for the department
    private LocalDate getLastUpdateDate(Department department) {
        final Optional<EventEntity> lastUpdate = eventEntityLoader.findFirstByCodeAndDepartmentIdOrderByCreateDateDesc("unis-sync-update", department.getId());
        if(lastUpdate.isEmpty()) return LocalDate.ofInstant(Instant.now().minus(90, ChronoUnit.DAYS), zoneIdProvider.get());
        // The zone decides which day is sent: an event created at 23:30 UTC gives the next
        // calendar day when the provided zone is UTC+01:00.
        return LocalDate.ofInstant(lastUpdate.get().getCreateDate(), zoneIdProvider.get());
    }

    @Override
    public Optional<FindReaderInfoResponse> getReaderInfo(Department department, String loginId) {
        log.info("UserNetId: %s -> (STAGE 0) Loading data from UNIS server.".formatted(loginId));
        final XmlsoapEnvelope<Header, FindReaderInfoBody> envelopeRequest = new XmlsoapEnvelope<>(
                new Header(), new FindReaderInfoBody(new FindReaderInfo(loginId))
        );
        // Any exception in this block lands in the catch and yields an empty result, whether it
        // comes from building the client, the HTTP call, decoding, reading the body or saving the
        // success event.
        try {
            final var operationName = "getReaderInfo";
            final XmlsoapEnvelope<Header, FindReaderInfoResponseBody> envelopeResponse = getClientByDepartment(department).getReaderInfo(envelopeRequest);
            Map<String, String> eventData = Map.of(
                    "operation", operationName,
                    "request", envelopeRequest.toString(),
                    "response", envelopeResponse.toString()
            );
            // The event is attributed to the user currently authenticated in authenticationHolder.
            eventer.save("unis-api-call-completion", authenticationHolder.getCurrentAuth(), department, eventData);
            return Optional.of(envelopeResponse.body().getFindReaderInfoResponse());
        } catch (Exception e) {
            // Success and failure share one event code; here the response is recorded as "ERROR"
            // and Event.createErrorObject combines the data with the exception.
            Map<String, String> eventData = Map.of(
                    "operation", "getReaderInfo",
                    "request", envelopeRequest.toString(),
                    "response", "ERROR"
            );
            eventer.save("unis-api-call-completion", authenticationHolder.getCurrentAuth(), department, Event.createErrorObject(e, eventData));
            return Optional.empty();
        }
    }

    /**
     * Nothing is cached between calls, so the department's current URL and credentials always take
     * effect.
     */
    private UnisClient getClientByDepartment(Department department) {
        // Interceptors add the user agent, a text/xml Content-Type and Basic authentication;
        // SpringMvcContract lets the @PostMapping annotations on UnisClient define the method and
        // path.
        return Feign.builder()
                .encoder(new JacksonEncoder(xmlMapper))
                .decoder(new JacksonDecoder(xmlMapper))
                .logger(new Slf4jLogger(UnisClient.class))
                .logLevel(feign.Logger.Level.FULL)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Content-Type", "text/xml"))
                .requestInterceptor(new BasicAuthRequestInterceptor(apiUsernameProvider.getOn(department), apiPasswordProvider.getOn(department)))
                .contract(new SpringMvcContract())
                .target(UnisClient.class, apiUrlProvider.getOn(department));
    }
}
