/*
 * A document availability that also carries a String identifier.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.commons.object.Identified;

public interface DocumentAvailability extends Availability, Identified<String> {
}
