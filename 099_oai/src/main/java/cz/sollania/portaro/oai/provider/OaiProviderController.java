package cz.sollania.portaro.oai.provider;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.UnboundedDatetimeRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.HttpBadRequestException;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.oai.model.Verb;
import cz.sollania.portaro.oai.provider.handler.HttpOaiRequestHandler;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.OaiRequest;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.server.ServerUrl;

import jakarta.servlet.http.HttpServletRequest;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.commons.ip.IpAddressFactory.createRequesterIpAddress;
import static cz.sollania.portaro.commons.util.InstantUtils.atEndOfDay;
import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNullOptional;

@RequestMapping(OaiProviderController.API_PATH)
@ResponseBody
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class OaiProviderController extends GenericApiController {

    public static final String API_PATH = "/api/oai";

    @NonNull
    HttpOaiRequestHandler httpOaiRequestHandler;

    @NonNull
    Provider<@NonNull String> defaultOaiSetIdProvider;


    /**
     * Serves both the bare API path and a path with a set id, producing UTF-8 XML.
     */
    @GetMapping(value = {"", "{pathSet}"},
            produces = { MediaType.APPLICATION_XML_VALUE + "; charset=\"utf-8\"", MediaType.TEXT_XML_VALUE + "; charset=\"utf-8\"" })
    public ResponseEntity<String> handleRequest(
            @PathVariable(required = false) @Nullable String pathSet,
            @ValidFormObject OaiRequest oaiRequest,
            @ServerUrl String serverUrl,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest request
    ) {
        // A set may come from the path or the query, but if both are given they must be equal,
        // otherwise the request is a bad request.
        if (!(pathSet == null || oaiRequest.set() == null || pathSet.equals(oaiRequest.set()))) {
            throw new HttpBadRequestException("OAI set in path must be same as in url param");
        }
        // Set precedence is path, then query parameter, then the configured default, so the
        // command always has a set id.
        OaiCommand command = new OaiCommand(
                Verb.fromRequestParam(oaiRequest.verb().getId()),
                firstNotNullOptional(pathSet, oaiRequest.set()).orElseGet(defaultOaiSetIdProvider),
                oaiRequest.metadataPrefix(),
                new UnboundedDatetimeRange(
                        oaiRequest.from() == null ? null : mapFromDate(oaiRequest.from()),
                        oaiRequest.until() == null ? null : mapToDate(oaiRequest.until())
                ),
                oaiRequest.resumptionToken(),
                oaiRequest.identifier(),
                serverUrl + API_PATH + (pathSet == null ? "": "/" + pathSet),
                createRequesterIpAddress(request),
                currentDepartment, currentAuth
        );
        // The handler turns OAI errors into a body and status itself; this method only copies them
        // into the response.
        var httpOaiResponse = httpOaiRequestHandler.handleRequest(command);
        return new ResponseEntity<>(httpOaiResponse.getBody(), httpOaiResponse.getHttpStatus());
    }

    /**
     * A lower bound covers the whole given day, starting at midnight UTC.
     */
    private static Instant mapFromDate(String dateString) {
        return mapDate(dateString, false);
    }

    /**
     * An upper bound is inclusive of its day, so a plain date is moved to the end of that day.
     */
    private static Instant mapToDate(String dateString) {
        return mapDate(dateString, true);
    }

    /**
     * Accepts a plain ISO date first, e.g. 2020-01-05, then a full UTC instant such as
     * 2020-01-05T10:00:00Z; a full instant is used as given, ignoring endOfTheDay.
     */
    private static Instant mapDate(String dateString, boolean endOfTheDay) {
        try {
            // try parse date format
            var startOfDay = LocalDate.parse(dateString).atStartOfDay(ZoneOffset.UTC);
            if (!endOfTheDay) {
                return startOfDay.toInstant();
            }
            return atEndOfDay(startOfDay);
        } catch (DateTimeParseException e) {
            try {
                // try parse datetime format
                return Instant.parse(dateString);
            } catch (DateTimeParseException ex) {
                // Neither format matched: a bad request, whose message lists both accepted formats.
                throw new HttpBadRequestException(
                        "Cannot convert %s to instant, format must be %s or %s".formatted(
                                dateString,
                                DateTimeFormatter.ISO_LOCAL_DATE,
                                DateTimeFormatter.ISO_INSTANT
                        )
                );
            }
        }
    }

}
