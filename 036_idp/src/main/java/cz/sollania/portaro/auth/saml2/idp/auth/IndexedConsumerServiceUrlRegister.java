/*
 * Maps each issuer to its own table of AssertionConsumerServiceIndex values and consumer service
 * URLs. The table is filled by chained withIssuer calls and queried by get.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class IndexedConsumerServiceUrlRegister {

    @NonNull
    private final Map<String,Map<Integer,String>> issuerToIndexedConsumerServiceUrls = new HashMap<>();

    /**
     * Registering an issuer again replaces its whole index map instead of merging. The map is
     * stored as given.
     */
    public IndexedConsumerServiceUrlRegister withIssuer(@NonNull String issuer, @NonNull Map<Integer,String> indexedConsumerServiceUrls) {
        issuerToIndexedConsumerServiceUrls.put(issuer, indexedConsumerServiceUrls);
        return this;
    }

    /**
     * A two-step lookup that never returns null. It throws a NullPointerException with a specific
     * message when the issuer is unknown, or when the index is missing, for example index 2 for an
     * issuer registered with only 0 and 1.
     */
    public @NonNull String get(@NonNull String issuer, @NonNull Integer serviceUrlIndex) {
        Map<Integer, String> indexedUrls = Objects.requireNonNull(issuerToIndexedConsumerServiceUrls.get(issuer),
                () -> "No consumer service url registrations for issuer %s".formatted(issuer));

        return Objects.requireNonNull(indexedUrls.get(serviceUrlIndex),
                () -> "No consumer service url for issuer %s on index %s".formatted(issuer, serviceUrlIndex));
    }

}
