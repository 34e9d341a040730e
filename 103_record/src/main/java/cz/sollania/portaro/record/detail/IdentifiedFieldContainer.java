package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

/**
 * Specializovaný kontejner polí s nějakým (UUID) identifikátorem.
 */
public interface IdentifiedFieldContainer extends FieldContainer, Identified<UUID> {

}
