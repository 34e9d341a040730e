/*
 * Labeled property with a string id that also exposes a name.
 */
package cz.sollania.portaro.commons.property;

import cz.sollania.portaro.commons.object.LabeledIdentified;

public interface Property<E> extends LabeledIdentified<String> {
    String getName();
}
