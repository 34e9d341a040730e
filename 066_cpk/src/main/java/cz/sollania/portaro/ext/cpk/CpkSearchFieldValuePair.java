/*
 * Pairs a search field with a value of the type the field declares.
 */
package cz.sollania.portaro.ext.cpk;

import lombok.NonNull;

public record CpkSearchFieldValuePair<VALUE>(
        @NonNull ContextualCpkClient.SearchField<VALUE> field,
        @NonNull VALUE value) {
}
