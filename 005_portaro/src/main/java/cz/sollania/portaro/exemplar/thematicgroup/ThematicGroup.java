/*
 * Immutable thematic group value: the code id and name are required and the order may be null.
 * Lombok @Value gives final fields, getters, and equals over all three fields.
 */
package cz.sollania.portaro.exemplar.thematicgroup;

import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;

import lombok.NonNull;
import lombok.Value;

/**
 * Thematic group of an exemplar (def_temskup).
 */
@Value
public class ThematicGroup implements NamedLabeledIdentified<String>, Ordered {

    @NonNull String id;
    @NonNull String name;
    Integer order;

}
