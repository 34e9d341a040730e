/*
 * Chains EditedPropertyResolvers. Each one is asked in list order and the first non-empty answer
 * wins. When none answers, an ItemNotFoundException naming the form object's class and the field
 * is thrown instead of returning empty.
 */
package cz.sollania.portaro.form.property;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties("resolvers")))
public class CompositeEditedPropertyResolver implements EditedPropertyResolver {

    @NonNull
    private final List<EditedPropertyResolver> resolvers;

    @Override
    public Optional<EditedProperty<?>> resolve(Object formObject, String fieldName, Department department) {
        // Streams are lazy, so resolvers after the first hit are never called; for example, with
        // [A, B], where A returns empty and B returns a property, B's property is used and later
        // resolvers are skipped.
        var editedProperty = resolvers.stream()
                .map(r -> r.resolve(formObject, fieldName, department))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst()
                .orElseThrow(() -> new ItemNotFoundException(EditedProperty.class, String.format("formObject=%s and propertyName=%s", formObject.getClass().getSimpleName(), fieldName)));

        // The result is always present here; the Optional only satisfies the interface, and "not
        // found" is signalled by the exception above.
        return Optional.of(editedProperty);
    }

}
