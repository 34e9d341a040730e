/*
 * Top-level search response holding the total count, status and records; records may be null, so
 * the converter passes it through ListUtil.notNullList before mapping.
 */
package cz.sollania.portaro.ext.cpk.json;

import cz.sollania.portaro.commons.validation.nullablenotempty.NullableNotEmpty;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.NonNull;

public record SearchCpkResponse(
  @NonNull Long resultCount,
  @NonNull StatusCpkResponse status,
  @Nullable @NullableNotEmpty List<@NonNull RecordCpkResponse> records
) {
}
