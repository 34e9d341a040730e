/*
 * Builds iframe URLs for Metabase static embedding. Each call signs a short-lived HS256 JWT naming
 * a dashboard or question and appends it to the department's Metabase base URL. The base URL and
 * the signing encoder are looked up per department on every call, so departments can use different
 * instances and keys.
 */
package cz.sollania.portaro.ext.metabase;

import cz.sollania.portaro.analytics.embedded.IframeEmbeddingsUrlProvider;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.jose.jws.MacAlgorithm;
import org.springframework.security.oauth2.jwt.JwsHeader;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtClaimsSet;
import org.springframework.security.oauth2.jwt.JwtEncoderParameters;
import org.springframework.security.oauth2.jwt.NimbusJwtEncoder;

@RequiredArgsConstructor
public class MetabaseIframeEmbeddingsUrlProvider implements IframeEmbeddingsUrlProvider {

    private final @NonNull ContextualProvider<Department, @NonNull String> metabaseUrlProvider;
    private final @NonNull ContextualProvider<Department, @NonNull NimbusJwtEncoder> metabaseJwtEncoderProvider;

    /**
     * The id must be a decimal integer, and a value like "abc" makes Integer.valueOf throw
     * NumberFormatException. For id "42", the resource claim is {dashboard: 42} and the URL is
     * base + "/embed/dashboard/" + jwt, with display options in the fragment. A base URL ending in
     * "/" would yield a double slash.
     */
    @Override
    public String getDashboardIframeUrl(String dashboardId, Department ctx, UserAuthentication currentAuth) {
        String token = buildToken(Map.of("dashboard", Integer.valueOf(dashboardId)), ctx);
        return metabaseUrlProvider.getOn(ctx) + "/embed/dashboard/" + token + "#background=true&bordered=false&titled=false";
    }

    /**
     * Works like the dashboard method but uses the question resource, and its fragment omits
     * background=true.
     */
    @Override
    public String getChartIframeUrl(String chartId, Department ctx, UserAuthentication currentAuth) {
        String token = buildToken(Map.of("question", Integer.valueOf(chartId)), ctx);
        return metabaseUrlProvider.getOn(ctx) + "/embed/question/" + token + "#bordered=false&titled=false";
    }

    private String buildToken(Map<String, Object> resource, Department ctx) {

        // Metabase reads the resource and params claims, and the empty params map fixes no
        // parameter values. Instant.now() is read twice, so iat can fall slightly after exp minus
        // 10 minutes.
        JwtClaimsSet claims = JwtClaimsSet.builder()
                .claim("resource", resource)
                .claim("params", Map.of())
                .expiresAt(Instant.now().plus(10, ChronoUnit.MINUTES))
                .issuedAt(Instant.now())
                .build();

        NimbusJwtEncoder encoder = metabaseJwtEncoderProvider.getOn(ctx);

        // The HS256 header must match the HMAC secret the encoder was built with, or signing
        // fails.
        Jwt encode = encoder.encode(
                JwtEncoderParameters.from(
                        JwsHeader.with(MacAlgorithm.HS256).build(),
                        claims
                )
        );

        return encode.getTokenValue();
    }
}
