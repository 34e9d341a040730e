package cz.sollania.portaro.commons.object;

/**
 * LabeledId RECORD
 */
public interface LabeledIdentifiedRecord<ID> extends LabeledIdentified<ID>, IdentifiedRecord<ID>, LabeledRecord {

}
