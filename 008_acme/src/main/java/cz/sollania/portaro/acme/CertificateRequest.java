package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * Request for certificate generation
 * @param domains List of domains to be included in the certificate
 * @param organization Organization for which the certificate is to be generated
 */
public record CertificateRequest(
    @NonNull List<String> domains,
    @NonNull String organization
) {

    /**
     * Creates new certificate request
     * @param domains List of domains to be included in the certificate
     * @param organization Organization for which the certificate is to be generated
     */
    public CertificateRequest(
        @NonNull List<String> domains,
        @NonNull String organization
    ) {
        // An empty list is rejected because a certificate needs at least one name.
        Assert.notEmpty(domains, "Domains cannot be null or empty list");
        // A slash means a path was given instead of a bare host name, which the challenge cannot
        // be served for.
        domains.forEach(domain -> Assert.state(
            !domain.contains("/"),
            () -> String.format("Cannot start ACME challenge for server url with context path ('%s')", domain)
        ));

        this.domains = domains;

        // The organization is stored trimmed; blank or whitespace-only input fails here.
        this.organization = Objects.requireNonNull(
            StringUtil.notBlankTrimmedString(organization),
            "Organization cannot be null or empty string"
        );
    }
}
