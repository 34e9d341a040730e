/*
 * Request body for adding a cover image to a record: the required target record, which the API
 * schema documents as a UUID, and the required uploaded multipart file.
 */
package cz.sollania.portaro.view.web.rest.record.requests;

import cz.sollania.portaro.record.Record;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import org.springframework.web.multipart.MultipartFile;

public record RecordAddCoverRequest(
		@Schema(implementation = UUID.class, description = "Target record UUID", example = "bbc957aa-8a27-4b05-91f6-ce20634b458b") @NotNull Record record,
		@Schema(description = "Cover file encoded as multipart data") @NotNull MultipartFile fileData) {

}
