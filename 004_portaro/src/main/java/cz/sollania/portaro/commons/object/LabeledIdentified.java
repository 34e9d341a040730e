/*
 * Combines an identifier and a text label in one type.
 */
package cz.sollania.portaro.commons.object;

public interface LabeledIdentified<ID> extends Identified<ID>, Labeled {

}
