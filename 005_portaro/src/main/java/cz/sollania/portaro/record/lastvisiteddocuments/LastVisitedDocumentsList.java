/*
 * Declares a list of records that also listens to record-show events, with an add method and two
 * read views: all entries, or all entries but one.
 */
package cz.sollania.portaro.record.lastvisiteddocuments;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.view.show.RecordShowListener;

import java.util.List;

public interface LastVisitedDocumentsList extends RecordShowListener {

    List<Record> getAllVisitedDocuments();

    List<Record> getVisitedDocumentsWithoutLastOne();

    void add(Record document);

}
