/*
 * Flattens one demand, its record and its optional volume into an immutable row for the CSV export
 * template. A demand with a volume counts as a periodical, which sets the flag and makes ISSNs,
 * not ISBNs, fill the identifier list.
 */
package cz.sollania.portaro.pops.export;

import cz.sollania.portaro.commons.object.LabeledRefOrName;
import cz.sollania.portaro.commons.object.LabeledValue;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.pops.Demand;
import cz.sollania.portaro.record.prop.RecordPropertyKeys;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * List components default to empty lists rather than null, while volumeYear and
 * publicationStartYear stay null when there is no volume or no start-year property.
 */
public record ExportDemandDto(
        @NonNull String name,
        boolean periodical,
        @NonNull List<LabeledRefOrName> primaryAuthors,
        @NonNull List<LabeledRefOrName> publishers,

        @Nullable String volumeYear,
        @Nullable Integer publicationStartYear,
        @NonNull List<LabeledValue<String>> isbns,

        int desiredQuantity,
        boolean electronicForm
) {

    /**
     * Reads the list properties from the demand's document. For example, a volume-bound demand
     * yields periodical true, the volume's year and the record's ISSNs, while a demand without a
     * volume gives a null volumeYear and the ISBNs.
     */
    public static ExportDemandDto from(Demand demand) {
        final boolean serial;

        var record = demand.getDocument();
        var volumeEntity = demand.getVolume();

        // a demand bound to a volume is for a periodical
        serial = volumeEntity != null;

        return new ExportDemandDto(
                record.getName(),
                serial,
                record.getProps().find(RecordPropertyKeys.PRIMARY_AUTHORS).orElse(List.of()),
                record.getProps().find(RecordPropertyKeys.PUBLISHERS).orElse(List.of()),

                ObjectUtil.elvis(volumeEntity, Volume::getYear),
                record.getProps().find(RecordPropertyKeys.PUBLICATION_START_YEAR).map(LabeledValue::value).orElse(null),
                serial ? record.getProps().find(RecordPropertyKeys.ISSNS).orElse(List.of()) : record.getProps().find(RecordPropertyKeys.ISBNS).orElse(List.of()),

                demand.getDesiredQuantity(),
                demand.isElectronicForm()
        );
    }
}
