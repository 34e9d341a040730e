/*
 * Builds the inserts that store one historical place: a row in opac_places_history under a newly
 * generated id, then one row in places_history_type_record for each of its types, each linked back
 * through that id.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.id.UuidGenerator;

import java.util.ArrayList;
import java.util.List;

public class HistoricalPlaceSaveTableWriteGenerator implements TableWriteGenerator<HistoricalPlace> {
    @Override
    public List<TableWrite> generateWrites(HistoricalPlace historicalPlace) {
        List<TableWrite> writes = new ArrayList<>();

        // The id is created here so the type rows below can reference it; a new id on every call
        // means saving the same place twice yields two separate rows.
        String historicalPlaceID = UuidGenerator.forIdentifierString();

        // coordinates() must not be null, since lat and lng are read from it directly.
        writes.add(TableWrite.createInsert("opac_places_history")
                .addCol("id", historicalPlaceID)
                .addCol("record_id", historicalPlace.recordId())
                .addCol("title", historicalPlace.name())
                .addCol("type_record_id", historicalPlace.type())
                .addCol("year_from", historicalPlace.fromYear())
                .addCol("year_to", historicalPlace.toYear())
                .addCol("lat", historicalPlace.coordinates().getLat())
                .addCol("lng", historicalPlace.coordinates().getLng())
                .addCol("place", historicalPlace.place())
                .addCol("profession", historicalPlace.profession())
                .addCol("sex", historicalPlace.sex())
        );

        // An empty allTypes list produces only the main insert; a place with two types yields
        // three writes in total.
        for (PlaceType allType : historicalPlace.allTypes()) {
            writes.add(TableWrite.createInsert("places_history_type_record")
                    .addCol("id", UuidGenerator.forIdentifier())
                    .addCol("places_id", historicalPlaceID)
                    .addCol("type_record_id", allType.getId())
            );
        }

        return writes;
    }
}
