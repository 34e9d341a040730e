/*
 * Property with a string id and a localized label inherited from LabeledId, plus a separate name.
 * The factories cover the case where id and name are the same; ofObjectProperty also builds the
 * label from a message code that combines the object and property names.
 */
package cz.sollania.portaro.commons.property;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;

import lombok.Getter;

public class SimpleProperty<E> extends LabeledId<String> implements Property<E> {

    public SimpleProperty(String id, String name, Text text) {
        super(id, text);
        this.name = name;
    }

    @Getter
    private final String name;

    public static <E> Property<E> ofSameIdAndName(String id, Text text) {
        return new SimpleProperty<>(id, id, text);
    }

    public static <E> Property<E> ofObjectProperty(String objectName, String propertyName) {
        return new SimpleProperty<>(propertyName, propertyName, Texts.ofObjectPropertyMessageCode(objectName, propertyName));
    }
}
