/*
 * Contract for loading the records to search covers for, given a word and a range.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.record.Record;

import java.util.List;

public interface CoversToSearchLoader {
    List<Record> getAll(String word, Range range);
}
