/*
 * Supplies an optional label that, when present, is not blank.
 */
package cz.sollania.portaro.suitability;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

public interface OptionallyDescripted {
    @NullableNotBlank String description();
}
