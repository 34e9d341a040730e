/*
 * Converts records found through a Z server into Record objects by choosing a fond for each,
 * pairing it with the record's id, and passing both with the record detail to the record factory.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordFactory;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ZServerRecordsToRecordsConverter implements Converter<List<ZServerRecord>, List<Record>> {

    @NonNull private final RecordFactory recordFactory;
    /**
     * Fonds the user may edit, used only to rank each record's candidate fonds.
     */
    @NonNull private final List<Fond> userEditableFonds;

    @Override
    public List<Record> convert(@NonNull List<ZServerRecord> zServerRecords) {
        return ListUtil.convert(zServerRecords, this::createRecord);
    }

    public Record createRecord(@NonNull ZServerRecord zServerRecord) {
        final Fond fond = resolveFond(zServerRecord);
        final RecordIdFondPair recordIdFondPair = RecordIdFondPair.ofUnknownNativeName(zServerRecord.id(), fond);
        return recordFactory.create(recordIdFondPair, -Sequence.getNextNumber(), fond, true, zServerRecord.detail());
    }

    private Fond resolveFond(@NonNull ZServerRecord zServerRecord) {
        // Takes the first candidate, in sorted order, that the user may edit, else the first
        // candidate at all; e.g. candidates [A, B] with editable [B] give B, with none editable
        // give A; no candidates throws NoSuchElementException.
        return zServerRecord.sortedPossibleFonds().stream().filter(userEditableFonds::contains).findFirst()
                .or(() -> zServerRecord.sortedPossibleFonds().stream().findFirst())
                .orElseThrow();
    }
}
