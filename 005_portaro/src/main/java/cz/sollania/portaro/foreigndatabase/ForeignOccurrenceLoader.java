/*
 * Loads a foreign occurrence by its own id, or every occurrence linked to a given local record.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

public interface ForeignOccurrenceLoader extends ByIdLoadable<ForeignOccurrence, Long> {
    List<ForeignOccurrence> getAllByRecord(@NonNull Record record);
}
