/*
 * Request to make an already stored file the primary cover of a record; the API schema documents
 * the record as a UUID and the file as a Long ID.
 */
package cz.sollania.portaro.view.web.rest.record.requests;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.record.Record;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

public record RecordSetPrimaryCoverFromExistingFileRequest(
		@Schema(implementation = UUID.class, description = "Target record UUID", example = "bbc957aa-8a27-4b05-91f6-ce20634b458b") @NotNull Record record,
		@Schema(implementation = Long.class, description = "Cover file ID") @NotNull IdentifiedFile file
) {

}
