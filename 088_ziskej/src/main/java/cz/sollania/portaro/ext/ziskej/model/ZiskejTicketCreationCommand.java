/*
 * Input for creating a ticket: a required CPK document id with its required list of dedup ids,
 * plus an optional obtain deadline date and an optional reader note.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;

import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

public record ZiskejTicketCreationCommand(@NonNull String documentCpkId,
                                          @NonNull List<String> documentCpkDedupIds,
                                          @Nullable LocalDate requesterObtainDeadlineDate,
                                          @NullableNotBlank String readerNote) {
}
