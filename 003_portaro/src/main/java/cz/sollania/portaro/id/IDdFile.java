/*
 * Marker type for files identified by a Long id.
 */
package cz.sollania.portaro.id;

import cz.sollania.portaro.commons.object.Identified;

public interface IDdFile extends Identified<Long> {
}
