/*
 * Wraps a department-dependent list provider as an attribute provider, ignoring both the requester
 * and the person. The static factories cover a fixed list, a fixed single value and a
 * department-dependent single value. All three funnel into the same single field.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ProvidedAttributeValueProvider implements AttributeValueProvider<String> {

    /**
     * The list is served through a provider that ignores its context, so every department receives
     * this same list.
     */
    public static ProvidedAttributeValueProvider ofStatic(@NonNull List<String> value) {
        return new ProvidedAttributeValueProvider(
                ContextIgnoringContextualProvider.of(value)
        );
    }

    public static ProvidedAttributeValueProvider ofStaticSingle(@NonNull String value) {
        return ofStatic(List.of(value));
    }

    /**
     * Each string from the provider is wrapped by List::of into a one-element list, for example
     * "abc" becomes ["abc"]. A null string would make List.of throw.
     */
    public static ProvidedAttributeValueProvider ofSingle(@NonNull ContextualProvider<Department, @NonNull String> valueProvider) {
        return new ProvidedAttributeValueProvider(
                valueProvider.andThen(List::of)
        );
    }

    private final @NonNull ContextualProvider<Department, @NonNull List<String>> valueProvider;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return this.valueProvider.getOn(ctx);
    }
}
