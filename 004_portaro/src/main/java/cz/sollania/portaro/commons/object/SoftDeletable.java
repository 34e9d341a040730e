/*
 * Adds a setter for the deletion instant to deletion-date awareness.
 */
package cz.sollania.portaro.commons.object;

import java.time.Instant;

public interface SoftDeletable extends DeletionDateAware {

	void setDeleted(final Instant deleted);

}
