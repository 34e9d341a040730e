package cz.sollania.portaro.search.z;

import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * Equality and hash code use only the id. Two records with the same id are equal even if their
 * detail or fonds differ.
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ZServerRecord {
    @EqualsAndHashCode.Include
    @NonNull UUID id;
    /**
     * The order matters here. Fond resolution takes the first editable entry from this list.
     */
    @NonNull List<Fond> sortedPossibleFonds;
    @NonNull FieldContainer<Field<?,?>> detail;
}
