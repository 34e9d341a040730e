/*
 * Resolves one string from the request's public path by matching it against an Ant-style pattern
 * with '/' separators and taking the template variable named "value", trimmed. A missing or blank
 * value gives an empty Optional and a debug log line instead of a result.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.AntPathMatcher;

@Slf4j
@RequiredArgsConstructor
public class UrlPathSegmentWebResolver implements WebResolver<String> {
    public static final String TEMPLATE_VARIABLE_NAME = "value";

    @NonNull
    private final String pathPattern;

    @Override
    public Optional<String> tryResolve(@NonNull HttpServletRequest request) {
        AntPathMatcher matcher = new AntPathMatcher("/");
        String path = UrlUtils.getPublicRequestPathInfo(request);
        // When the path does not match the pattern at all, Spring's matcher throws instead of
        // returning an empty map, so only matching paths reach the lookup below.
        Map<String, String> templateVariables = matcher.extractUriTemplateVariables(pathPattern, path);
        String variableValue = StringUtil.notBlankTrimmedString(templateVariables.get(TEMPLATE_VARIABLE_NAME));
        if (variableValue == null) {
            log.debug("Url path {} does not have a value within pattern {}", path, pathPattern);
            return Optional.empty();
        }
        return Optional.of(variableValue);
    }
}
