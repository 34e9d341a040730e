/*
 * Pairs a position's display label with its selectable codes; Lombok rejects null for either.
 */
package cz.sollania.portaro.record.edit.authorityfield008;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

public record AuthorityField008Position(@NonNull String label, @NonNull List<AuthorityField008StaticCode> codes)
    implements Serializable {
}
