/*
 * Edited-property resolver driven by per-class registrations. with() maps an exact form-object
 * class to a function listing its properties, and resolve() applies that function, picks the
 * property by name and pairs it with an editor. A class with no registration yields empty, so a
 * composite can try other resolvers, while a registered class that lacks the name throws
 * ItemNotFoundException.
 */
package cz.sollania.portaro.form.property;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor.resolver.ValueEditorByPropertyResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties("valueEditorByPropertyResolver")))
public class StaticEditedPropertyResolver implements EditedPropertyResolver {

    // Keyed by exact runtime class, so subclasses of a registered class do not match.
    // Registrations are added after construction through with().
    @NonNull
    private final Map<Class<?>, Function<Object, List<Property<?>>>> propertiesByObjectFactoryProvider = new HashMap<>();
    @NonNull
    private final ValueEditorByPropertyResolver valueEditorByPropertyResolver;

    public <T> StaticEditedPropertyResolver with(Class<T> clazz, Function<T, List<Property<?>>> fieldPropertiesByObjectFactory) {
        // putIfAbsent keeps the first registration for a class and silently ignores later ones.
        // The unchecked cast widens T to Object, which works because resolve() only applies the
        // function to objects of exactly that class.
        propertiesByObjectFactoryProvider.putIfAbsent(clazz, (Function<Object, List<Property<?>>>) fieldPropertiesByObjectFactory);
        return this;
    }

    @Override
    public Optional<EditedProperty<?>> resolve(Object formObject, String propertyName, Department department) {
        var clazz = formObject.getClass();
        // Lookup by getClass(), so a registration for a supertype or interface is never found.
        var propertiesByObjectFactory = propertiesByObjectFactoryProvider.get(clazz);

        if(propertiesByObjectFactory == null) {
            return Optional.empty();
        }

        var properties = propertiesByObjectFactory.apply(formObject);
        // Takes the first property whose name equals propertyName; any later duplicates are
        // ignored.
        var property = properties.stream()
                .filter(p -> p.getName().equals(propertyName))
                .findFirst();

        if(property.isEmpty()) {
            throw new ItemNotFoundException(Property.class, propertyName);
        }

        // The editor is looked up per property, so the same property name can get different
        // editors on different classes.
        return Optional.of(EditedProperty.createWithProperty(property.get(), getValueEditor(property.get())));
    }

    // Falls back to an empty text editor when no editor is known for the property, so resolve()
    // always returns some editor.
    private ValueEditor<?, ?, ?> getValueEditor(Property<?> property) {
        return valueEditorByPropertyResolver
                .getEditor(property)
                .orElseGet(TextValueEditor::getEmptyEditor);
    }
}
