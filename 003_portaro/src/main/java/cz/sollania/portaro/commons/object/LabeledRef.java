/*
 * Reference made of an id, a kind and a label text.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.util.ObjectUtil;

import lombok.NonNull;

public record LabeledRef<ID>(@NonNull ID id, @NonNull String kind, @NonNull Text text)
    implements LabeledReference<ID> {

    /**
     * Equality uses id and kind and ignores the text. The hash uses only the id, which still
     * agrees with equals.
     */
    @Override public boolean equals(Object o) { return ObjectUtil.equals(this, o, LabeledRef.class, IdentifiedRecord::id, LabeledRef::kind); }
    @Override public int hashCode() { return id().hashCode(); }

}
