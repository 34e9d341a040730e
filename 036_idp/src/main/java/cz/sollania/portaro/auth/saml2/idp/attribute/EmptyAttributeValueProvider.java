/*
 * Implements a provider that returns an empty immutable list for any arguments, shared as one
 * instance that the private constructor keeps unique.
 */
package cz.sollania.portaro.auth.saml2.idp.attribute;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import static lombok.AccessLevel.PRIVATE;

@NoArgsConstructor(access = PRIVATE)
public class EmptyAttributeValueProvider<ANY> implements AttributeValueProvider<ANY> {

    public static final EmptyAttributeValueProvider<?> INSTANCE = new EmptyAttributeValueProvider<>();

    @SuppressWarnings("unchecked")
    public static <ANY> EmptyAttributeValueProvider<ANY> create() {
        return (EmptyAttributeValueProvider<ANY>) INSTANCE;
    }

    @Override
    public List<ANY> getValue(@NonNull String requesterEntityId,
                              @NonNull Person activeUser,
                              @NonNull Department ctx) {
        return List.of();
    }

}
