/*
 * Property built on a labeled id, which adds a name alongside the id and label text.
 */
package cz.sollania.portaro.commons.property;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;

import lombok.Getter;

@Getter
public class SimpleProperty<E> extends LabeledId<String> implements Property<E> {
    private final String name;

    public SimpleProperty(String id, String name, Text text) {
        super(id, text);
        this.name = name;
    }

    /**
     * Uses the property name as both id and name, and builds the label from a message code, e.g.
     * ("user", "email") gives id and name "email".
     */
    public static <E> Property<E> ofObjectProperty(String objectName, String propertyName) {
        return new SimpleProperty<>(propertyName, propertyName, Texts.ofObjectPropertyMessageCode(objectName, propertyName));
    }
}
