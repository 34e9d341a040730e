package cz.sollania.portaro.search.z;

import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;

/**
 * Equality and hash code use only the id. Two records with the same id are equal even if their
 * detail or fonds differ.
 *
 * @param sortedPossibleFonds The order matters here. Fond resolution takes the first editable entry from this list.
 */
public record ZServerRecord(
        @NonNull UUID id,
        @NonNull List<Fond> sortedPossibleFonds,
        @NonNull FieldContainer detail
) {

    @Override
    public boolean equals(Object o) {
        return o instanceof ZServerRecord that && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
