/*
 * Request that names one required record as a record ID and fond pair, which the API schema
 * documents as a UUID.
 */
package cz.sollania.portaro.view.web.rest.record.requests;

import cz.sollania.portaro.record.RecordIdFondPair;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

public record RecordRefreshRequest(@Schema(implementation = UUID.class, description = "Record") @NotNull RecordIdFondPair record) {
}
