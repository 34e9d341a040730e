package cz.sollania.portaro.search.field;

import cz.sollania.portaro.commons.localization.Text;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Search field given by its id and label; equal by id only.
 */
@Value
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class BasicSearchField implements SearchField {

    @EqualsAndHashCode.Include
    @NonNull String id;
    @NonNull Text text;

    /** Odkud pole pochazi (jen pro ladeni) */
    @With
    @Nullable String sourceDescription;

    public BasicSearchField(@NonNull String id, @NonNull Text text) {
        this(id, text, null);
    }

    @Override
    public String toString() {
        return id;
    }
}
