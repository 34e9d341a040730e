/*
 * Resolves the local User for a finished SAML2 login by reading the first value of one configured
 * SAML attribute and searching users whose configured property matches that value. A missing
 * attribute fails fast with an IllegalStateException whose message lists every attribute that was
 * received. The search must yield at most one user. No match raises
 * ExternallyAuthenticatedUserIsNotInLocalException, and several matches raise
 * MoreThanOneUserWithGivenIdentifierException. The three collaborators are fixed at construction,
 * and apply keeps no state between calls.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.auth.MoreThanOneUserWithGivenIdentifierException;
import cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;

import static java.lang.String.format;

/**
 * {@link Function}, which resolves {@link User} from given {@link Saml2AuthenticatedPrincipal saml2AuthenticatedPrincipal} by {@link Saml2AuthenticatedPrincipal#getFirstAttribute(String) getting} {@code String}
 * value of given {@link #identifyingSamlAttributeName} and then finding unique {@link User} by it by the help of given {@link #userSearchLoader}, searching by the {@link Property property}
 * given in {@link #identifyingProperty}.
 */
@RequiredArgsConstructor
@Slf4j
public class AttributeValueSearchingSaml2AuthenticationUserResolver implements Function<Saml2AuthenticatedPrincipal, User> {

    /**
     * Queried once per login with a params modifier that sets only the identifying property, so no
     * other filter narrows the result.
     */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final String identifyingSamlAttributeName;
    @NonNull
    private final Property<List<String>> identifyingProperty;

    @Override
    public User apply(Saml2AuthenticatedPrincipal saml2AuthenticatedPrincipal) {
        // A null first value is treated as a missing attribute; a first value that is not a String
        // fails on this cast with a ClassCastException instead.
        val identifyingValue = Optional.ofNullable((String) saml2AuthenticatedPrincipal.getFirstAttribute(identifyingSamlAttributeName))
                .orElseThrow(() -> new IllegalStateException(
                        format("Given SAML2 authentication response does not have attribute '%s', but have %s", identifyingSamlAttributeName, saml2AuthenticatedPrincipal.getAttributes())
                ));
        log.info("Attept to load user by SAML2 by '{}' = '{}', attributes: {}", identifyingSamlAttributeName, identifyingValue, saml2AuthenticatedPrincipal.getAttributes());
        try {
            // The value is wrapped in a one-element list to fit the List<String> property type,
            // and an empty Optional from getMaxOne means no local user carries this identifier.
            return userSearchLoader.getMaxOne(StaticParamsModifier.of(identifyingProperty, List.of(identifyingValue)))
                    .orElseThrow(() -> new ExternallyAuthenticatedUserIsNotInLocalException(identifyingValue, false));
        } catch (MoreThanOneItemFoundException e) {
            // Rethrown as the auth-specific exception so that callers get the offending
            // identifier, with the search failure kept as the cause.
            throw new MoreThanOneUserWithGivenIdentifierException(identifyingValue, e);
        }
    }

}
