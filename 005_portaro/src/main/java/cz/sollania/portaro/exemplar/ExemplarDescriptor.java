package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.UUID;

/**
 * What identifies an exemplar for display: its id, its label and the record it belongs to.
 */
public interface ExemplarDescriptor extends LabeledIdentified<Integer> {

    UUID getRecordId();

}
