/*
 * Immutable id and text pair. of copies both from any LabeledIdentified. Equality and the hash
 * depend on the id only.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.util.ObjectUtil;

import lombok.NonNull;

/**
 * RECORD pro Labeled ID
 */
public record LabeledIdRecord<ID>(@NonNull ID id, @NonNull Text text) implements LabeledIdentifiedRecord<ID> {

    public static <ID> LabeledIdRecord<ID> of(LabeledIdentified<ID> obj) {
        return new LabeledIdRecord<>(obj.getId(), obj.getText());
    }

    /**
     * Two records with the same id are equal whatever their texts.
     */
    @Override public boolean equals(Object o) { return ObjectUtil.equalsIdentified(this, o, LabeledIdRecord.class); }
    @Override public int hashCode() { return id().hashCode(); }


}
