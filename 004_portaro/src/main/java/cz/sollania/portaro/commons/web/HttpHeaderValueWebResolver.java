/*
 * Resolves a request value from the HTTP header named at construction, normalised by
 * StringUtil.notBlankTrimmedString.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class HttpHeaderValueWebResolver implements WebResolver<String> {

    @NonNull
    private final String headerName;

    @Override
    public Optional<String> tryResolve(@NonNull final HttpServletRequest request) {

        // The servlet getHeader returns null for a missing header, and that null is passed
        // straight into StringUtil.
        final String headerValue = StringUtil.notBlankTrimmedString(request.getHeader(this.headerName));
        // Only logs. The empty result itself comes from ofNullable below.
        if (headerValue == null) {
            log.debug("Http header {} does not exist or has empty value", this.headerName);
        }

        return Optional.ofNullable(headerValue);
    }

}
