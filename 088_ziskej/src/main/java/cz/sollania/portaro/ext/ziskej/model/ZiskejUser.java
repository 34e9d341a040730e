/*
 * Immutable user reference in which only readerLid is NonNull; id, eppn, readerAksId and
 * readerLibraryId carry NullableNotBlank, and readerAksId is a String here.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

public record ZiskejUser(
        @NullableNotBlank String id,
        @NonNull String readerLid,
        @NullableNotBlank String eppn,
        @NullableNotBlank String readerAksId,
        @NullableNotBlank String readerLibraryId
) {
}
