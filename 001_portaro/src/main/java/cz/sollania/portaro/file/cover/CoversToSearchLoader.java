/*
 * Supplies a page of records for the given cover service name, to be searched for covers.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.record.RichRecord;

import java.util.List;

public interface CoversToSearchLoader {
  List<RichRecord> getAll(String serviceName, Range range);
}
