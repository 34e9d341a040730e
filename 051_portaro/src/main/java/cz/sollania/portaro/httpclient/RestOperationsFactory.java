package cz.sollania.portaro.httpclient;

import cz.sollania.portaro.logging.TraceIdRepository;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.apache.hc.client5.http.classic.HttpClient;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Rest templates on an Apache http client; each request carries the trace id of the current
 * thread in header {@value #TRACE_ID_HEADER}, so calls can be followed across services.
 */
public class RestOperationsFactory {

    public static final String TRACE_ID_HEADER = "X-Trace-Id";

    public RestTemplate rest(@NonNull HttpClient httpClient, @NonNull TraceIdRepository traceIdRepository) {
        RestTemplate rest = new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient));
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(rest.getInterceptors());
        interceptors.add((request, body, execution) -> {
            request.getHeaders().set(TRACE_ID_HEADER, traceIdRepository.get().toString());
            return execution.execute(request, body);
        });
        rest.setInterceptors(interceptors);
        modify(rest);
        return rest;
    }

    /**
     * Subclasses adjust the created template (e.g. its message converters).
     */
    protected void modify(@NonNull RestTemplate rest) {
    }
}
