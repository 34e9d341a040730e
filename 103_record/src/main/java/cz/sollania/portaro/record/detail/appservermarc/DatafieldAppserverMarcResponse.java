/*
 * Immutable datafield with a tag number, two non-empty indicator strings and its list of
 * subfields.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;

public record DatafieldAppserverMarcResponse(
        @NonNull String number,
        @NotEmpty @NonNull String ind1,
        @NotEmpty @NonNull String ind2,
        @NonNull List<SubfieldAppserverMarcResponse> subfields
) {
}
