/*
 * Builds the HTTP headers sent with requests to the cover service. User agent, referer and library
 * code are read from their providers on every get call, so changes in their sources show up in the
 * next header set. The library client header always carries the same fixed string.
 */
package cz.sollania.portaro.ext.obalkyknih.web;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.message.BasicHeader;

@AllArgsConstructor
public class ObalkyknihHttpHeaders implements Provider<Collection<Header>> {
    public static final String X_LIBRARY_CODE_HEADER_NAME = "X-Library-Code";
    public static final String X_LIBRARY_CLIENT_HEADER_NAME = "X-Library-Client";
    public static final String X_LIBRARY_CLIENT_PORTARO = "Example Library System";

    @NonNull
    private final Provider<@NonNull String> userAgentProvider;
    @NonNull
    private final Provider<String> nullableSiglaProvider;
    @NonNull
    private final Provider<@NullableNotBlank String> rootServerUrlProvider;

    @Override
    public Collection<Header> get() {
        // The capacity of five fits the four fixed headers plus the optional library code header.
        List<Header> res = new ArrayList<>(5);
        res.add(new BasicHeader(HttpHeaders.USER_AGENT, userAgentProvider.get()));
        res.add(new BasicHeader(HttpHeaders.REFERER, rootServerUrlProvider.get()));
        res.add(new BasicHeader(HttpHeaders.ACCEPT_ENCODING, "*"));
        res.add(new BasicHeader(X_LIBRARY_CLIENT_HEADER_NAME, X_LIBRARY_CLIENT_PORTARO));
        // The library code header is added only when a code is present, so without one the request
        // carries four headers.
        if (nullableSiglaProvider.get() != null) {
            res.add(new BasicHeader(X_LIBRARY_CODE_HEADER_NAME, nullableSiglaProvider.get()));
        }
        return res;
    }
}
