/*
 * Marker type that tags a record as an authority, adding no members.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.record.Record;

public interface Authority extends Record {
}
