/*
 * Keeps the most recently shown records, newest first, up to a fixed size limit. Each show event
 * goes through add, which moves the record to the front and drops the oldest entry once the limit
 * is exceeded. Both read methods return new lists built from the deque.
 */
package cz.sollania.portaro.record.lastvisiteddocuments;

import cz.sollania.portaro.record.Record;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import lombok.NonNull;

public class LimitedSizeLastVisitedDocumentsList implements LastVisitedDocumentsList {

    @NonNull
    private final Integer sizeLimit;
    @NonNull
    private final Deque<Record> documentList;

    public LimitedSizeLastVisitedDocumentsList(@NonNull Integer sizeLimit) {
        this.sizeLimit = sizeLimit;
        documentList = new ArrayDeque<>(sizeLimit);
    }

    @Override
    public List<Record> getAllVisitedDocuments() {
        return documentList.stream().toList();
    }

    @Override
    public List<Record> getVisitedDocumentsWithoutLastOne() {
        // Skips the head, which is the record added most recently.
        return documentList.stream().skip(1).toList();
    }

    @Override
    public void add(Record document) {
        // Removing an equal entry first keeps each record in the list once, so showing it again
        // only moves it to the front; e.g. with limit 3 and [C, B, A], adding A gives [A, C, B].
        documentList.remove(document);
        documentList.addFirst(document);

        if (documentList.size() > sizeLimit) {
            documentList.removeLast();
        }
    }

    @Override
    public void recordShowed(Record record) {
        add(record);
    }
}
