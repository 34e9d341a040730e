package cz.sollania.portaro.datatype.structured;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.NonNull;

/**
 * Hodnota z ciselniku (skupiny pripustnych hodnot) daneho id.
 */
public record CodebookValueStructuredDatatype<E extends LabeledIdentified<ID>, ID>(
        @NonNull String groupId,
        @NonNull AllValuesProvider<E> acceptableValuesProvider
) implements ScalarStructuredDatatype {
}
