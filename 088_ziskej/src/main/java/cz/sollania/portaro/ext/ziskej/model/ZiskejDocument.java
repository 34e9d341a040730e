/*
 * Immutable document reference: an optional cpkId and an optional dkId, plus a required
 * bibliographic reference string.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

public record ZiskejDocument(@NullableNotBlank String cpkId,
        @NullableNotBlank String dkId,
        @NonNull String bibliographicReference) {
}
