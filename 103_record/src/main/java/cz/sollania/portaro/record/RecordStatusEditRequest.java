/*
 * Request body for changing a record's status; OpenAPI shows the record as its UUID and the status
 * as its integer id, and both are required.
 */
package cz.sollania.portaro.record;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

public record RecordStatusEditRequest (

        @Schema(implementation = UUID.class, description = "Record")
        @NotNull
        Record record,        

        @Schema(implementation = Integer.class, example = RecordStatus.SCHEMA_EXAMPLE_ID)
        @NotNull RecordStatus status

){}
