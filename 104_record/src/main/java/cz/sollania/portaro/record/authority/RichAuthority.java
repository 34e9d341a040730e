/*
 * Combines the rich record view with the authority marker and declares nothing further.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.record.RichRecord;

public interface RichAuthority extends RichRecord, Authority {
}
