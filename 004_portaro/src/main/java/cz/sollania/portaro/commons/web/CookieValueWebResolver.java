/*
 * Resolves a request value from the cookie named at construction, normalised by
 * StringUtil.notBlankTrimmedString. An absent cookie, or a null result from that call, gives an
 * empty Optional.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.util.WebUtils;

@Slf4j
@RequiredArgsConstructor
public class CookieValueWebResolver implements WebResolver<String> {

    @NonNull
    private final String cookieName;

    @Override
    public Optional<String> tryResolve(@NonNull final HttpServletRequest request) {
        // Spring's WebUtils.getCookie returns null when the request has no cookie with this name,
        // and the ternary guards that case.
        final Cookie cookie = WebUtils.getCookie(request, this.cookieName);
        final String value = cookie == null ? null : StringUtil.notBlankTrimmedString(cookie.getValue());
        if (value == null) {
            log.debug("Cookie {} does not exist or has empty value", this.cookieName);
            return Optional.empty();
        }
        return Optional.of(value);
    }

}
