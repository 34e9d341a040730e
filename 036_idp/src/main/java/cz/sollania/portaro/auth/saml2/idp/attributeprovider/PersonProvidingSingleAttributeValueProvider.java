/*
 * Adapts any function from person and department to a string into a single-valued attribute
 * provider. The requester entity id is ignored and the converter is called once per request.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PersonProvidingSingleAttributeValueProvider implements AttributeValueProvider<String> {

    private final @NonNull ContextualFunction<? super Person, Department, @NonNull String> converter;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        // If the converter returns null, List.of throws a NullPointerException.
        @NonNull String value = this.converter.getOn(activeUser, ctx);
        return List.of(value);
    }
}
