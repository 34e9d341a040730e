/*
 * Finds every foreign-database copy linked to a given local record.
 */
package cz.sollania.portaro.centralindex;

import cz.sollania.portaro.record.Record;

import java.util.List;

public interface ForeignOccurrenceLoader {
    
    List<ForeignOccurrence> getAllByRecord(Record record);

}
