/*
 * Builds a Feign client for every call, targeted at the base URL that the provider returns for the
 * scope, so each scope can point at its own endpoint. All three operations request the same fixed
 * field list. Each one converts the response with the shared converter, passing that base URL
 * along as well. searchByQ sends a free-text query over all fields. search builds a
 * field-qualified query from the pairs. getRecordById fetches one record and requires exactly one
 * result.
 */
package cz.sollania.portaro.ext.cpk;

import static java.util.Objects.requireNonNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.ext.cpk.json.SearchCpkResponse;
import cz.sollania.portaro.ext.cpk.json.SearchCpkResponseToResultConverter;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.cpk.model.CpkSearchResult;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import jakarta.validation.constraints.NotEmpty;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.Assert;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({
    "cpkBaseUrlProvider", "userAgentAddingInterceptor", "objectMapper", "searchCpkResponseToResultConverter"}))
public class DynamicContextualCpkClient<SCOPE> implements ContextualCpkClient<SCOPE> {

    public static final String SORT_METHOD_RELEVANCE = "relevance";
    public static final String TYPE_ALL_FIELDS = "AllFields";

    @NonNull private final ContextualProvider<SCOPE, @NonNull String> cpkBaseUrlProvider;
    @NonNull private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull private final ObjectMapper objectMapper;
    @NonNull private final SearchCpkResponseToResultConverter searchCpkResponseToResultConverter;

    // Sent as field[] on every request, so this list limits which record fields the service
    // returns for the converter to read.
    @NonNull
    private final List<String> resultRecordFields = List.of(
            "id",
            "dedupIds",
            "recordPage",
            "bibliographicLevel",
            "title",
            "subTitle",
            "shortTitle",
            "titleStatement",
            "authors",
            "isbns",
            "issns",
            "physicalDescriptions",
            "placesOfPublication",
            "publishers",
            "publicationDates",
            "urls",
            "summary"
    );

    @Override
    public @NonNull CpkSearchResult searchByQ(@NonNull SCOPE scope, @NotEmpty @NonNull String q) {
        // Always asks for page 1 with 10 results, searches all fields, sorts by relevance and
        // applies no filters.
        SearchCpkResponse searchCpkResponse = getClientByDepartment(scope).search(
                TYPE_ALL_FIELDS, q, SORT_METHOD_RELEVANCE, 1, 10, null, resultRecordFields);

        return requireNonNull(searchCpkResponseToResultConverter.convert(searchCpkResponse, getBaseUrl(scope)));
    }

    @Override
    public @NonNull CpkSearchResult search(@NonNull SCOPE scope, @NotEmpty @NonNull List<CpkSearchFieldValuePair<?>> fieldValuePairs, int page, int limit) {
        // Example: (TITLE, "War") and (PUBLICATION_YEAR, Integer 1869) join into title:"War" AND
        // publishDate_txt_mv:"1869". Double quotes are stripped from string values so they cannot
        // end the quoted phrase early. An empty list yields an empty query.
        String q = fieldValuePairs.stream().map(pair -> {
            Object value = pair.value();

            // Compared by reference, so a SearchField built separately with the same name is
            // treated as an ordinary field. The cast throws ClassCastException if a WHATEVER value
            // is not a String.
            if (pair.field() == SearchField.WHATEVER) {
                return ((String) value).replace("\"", "");

            } else if (value instanceof String s) {
                return "%s:\"%s\"".formatted(pair.field().value(), s.replace("\"", ""));

            } else if (value instanceof Integer i) {
                return "%s:\"%s\"".formatted(pair.field().value(), i);

            } else {
                // Any other value type, such as Long or a date, fails the whole search before a
                // request is sent.
                throw new UnsupportedOperationException("Unsupported cpk field value datatype %s (field name %s)".formatted(
                    value.getClass().getSimpleName(), pair.field().value()));
            }

        }).collect(Collectors.joining(" AND "));

        // Unlike searchByQ, no type is sent, and the caller's page and limit are passed through
        // unchanged.
        SearchCpkResponse searchCpkResponse = getClientByDepartment(scope).search(
            null, q, SORT_METHOD_RELEVANCE, page, limit, null, resultRecordFields);

        return requireNonNull(searchCpkResponseToResultConverter.convert(searchCpkResponse, getBaseUrl(scope)));
    }

    @Override
    public @NonNull CpkRecord getRecordById(@NonNull SCOPE scope, @NotEmpty @NonNull String id) {
        // Throws IllegalArgumentException for an empty id before any HTTP call is made.
        Assert.hasLength(id, "Cannot fetch cpk record by id, given id parameter is empty");

        SearchCpkResponse searchCpkResponse = getClientByDepartment(scope).record(id, resultRecordFields);
        CpkSearchResult cpkSearchResult = requireNonNull(searchCpkResponseToResultConverter.convert(searchCpkResponse, getBaseUrl(scope)));
        // Zero results or several results both raise IllegalStateException, so the getFirst below
        // always has an element.
        Assert.state(cpkSearchResult.resultCount() == 1, "Number of items in cpkSearchResult must by exactly 1 when search by id " + id);

        return cpkSearchResult.records().getFirst();
    }

    // Sets the Accept header to application/json and adds the shared user-agent interceptor.
    // SpringMvcContract reads CpkClient's Spring annotations. FULL logging writes headers and
    // bodies through SLF4J. The URL comes from target, not from CpkClient's @FeignClient
    // annotation.
    private CpkClient getClientByDepartment(SCOPE scope) {
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .logger(new Slf4jLogger(CpkClient.class))
                .logLevel(Logger.Level.FULL)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE))
                .requestInterceptor(userAgentAddingInterceptor)
                .contract(new SpringMvcContract())
                .target(CpkClient.class, getBaseUrl(scope));
    }

    // Resolved again on every call, so a changed setting takes effect on the next request.
    private @NonNull String getBaseUrl(SCOPE scope) {
        return cpkBaseUrlProvider.getOn(scope);
    }

}
