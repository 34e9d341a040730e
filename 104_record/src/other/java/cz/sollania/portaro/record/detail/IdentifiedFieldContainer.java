/*
 * A container of fields that is also identified by a UUID.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

public interface IdentifiedFieldContainer extends FieldContainer<Field<?, ?>>, Identified<UUID> {
}
