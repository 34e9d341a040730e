/*
 * Builds a named attribute in three steps: it looks up the provider registered for the attribute
 * name, loads the full Person for the basic user, and asks the provider for values for the
 * requester and department. A name with no registered provider falls back to the empty provider,
 * so it yields an attribute with no values instead of an error.
 */
package cz.sollania.portaro.auth.saml2.idp.attribute;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompositeCurrentAuthSaml2AttributesGenerator implements CurrentAuthSaml2AttributesGenerator {

    private final @NonNull Map<Saml2AttributeName, AttributeValueProvider<String>> attributeProviders;
    private final @NonNull UserByBasicUserLoader userByBasicUserLoader;

    @Override
    public NamedAttribute getNamedAttribute(@NonNull Saml2AttributeName attributeName, @NonNull String requesterEntityId, @NonNull BasicUser targetBasicUser, @NonNull Department ctx) {
        AttributeValueProvider<?> provider = attributeProviders.getOrDefault(attributeName, EmptyAttributeValueProvider.create());
        // The user is loaded even when the empty fallback is used, and it must be a Person or the
        // cast throws ClassCastException.
        Person targetPerson = (Person) userByBasicUserLoader.getUser(targetBasicUser);
        List<?> values = provider.getValue(requesterEntityId, targetPerson, ctx);
        return NamedAttribute.create(attributeName, values);
    }
}
