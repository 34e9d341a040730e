package cz.sollania.portaro.exemplar.volumenumber;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sequence.SequenceItem;

import org.jspecify.annotations.Nullable;

/**
 * Proposes the number of a new volume of a document.
 */
public interface VolumeNumberSequenceItemLoader {

    /**
     * Next volume number after the document's last volume, null when the document has no volume
     * with a number yet.
     */
    @Nullable
    SequenceItem getByDocument(Record document);

}
