/*
 * Result of ticket creation that holds only a non-null String id, exposed as an IdentifiedRecord.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.object.IdentifiedRecord;

import lombok.NonNull;

public record ZiskejTicketCreationResult(@NonNull String id) implements IdentifiedRecord<String> {
}
