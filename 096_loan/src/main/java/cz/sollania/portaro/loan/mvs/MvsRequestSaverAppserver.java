/*
 * Stores interlibrary loan requests as inserts into the mvs_zadanky table through the injected
 * DmlAppserverService. A local request becomes one row per item, with the active flag set to true
 * and the document given by record id. A remote request becomes a single row with the active flag
 * set to false, describing the wanted document by name, author, ISBN, publisher and year instead.
 * Both paths share the column constants below. Each method hands its inserts to the service in one
 * executeStatement call.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.ResourceAccessException;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"service"}))
public class MvsRequestSaverAppserver implements MvsRequestSaver {

    //
    //--- CONSTANTS ---------------------------------------------------------------------------------------------------
    //

    private static final String LOAN_REQUESTS_TABLE = "mvs_zadanky";

    // Column names of the mvs_zadanky table. Some are used only by one path: the requester,
    // subdocument and reference-number columns by local requests, and the reader, bibliographic
    // and abroad columns by remote requests.
    private static final String IS_ACTIVE_PROPERTY = "je_aktiv";
    private static final String SUBDOCUMENT_ID_PROPERTY = "fk_zaz";
    private static final String REQUESTER_ID_PROPERTY = "fk_uziv_knih";
    private static final String READER_ID_PROPERTY = "fk_uziv_cten";
    // Both paths write the create department, volume, page, article, deadline, note and the three
    // permission flags, so any change to one of these columns affects both kinds of request.
    private static final String CREATE_DEPARTMENT_PROPERTY = "fk_pujc_vyt";
    private static final String REFERENCE_NUMBER_PROPERTY = "cislo_mvs";
    private static final String NAME_PROPERTY = "nazev";
    private static final String AUTHOR_PROPERTY = "autor";
    private static final String ISBN_PROPERTY = "isbn";
    private static final String PUBLISHER_PROPERTY = "nakl";
    private static final String YEAR_PROPERTY = "rok";
    private static final String VOLUME_PROPERTY = "rocnik";
    private static final String PAGE_PROPERTY = "stranka";
    private static final String ARTICLE_PROPERTY = "clanek";
    private static final String DEADLINE_PROPERTY = "dat_zajemdo";
    private static final String NOTE_PROPERTY = "poznamka";
    private static final String BY_COPY_SOLVABLE_PROPERTY = "lze_fotokopie";
    private static final String EVENTUALLY_RESERVABLE_PROPERTY = "lze_rezervace";
    private static final String IN_PLACE_LENDABLE_PROPERTY = "lze_prezencni";
    // Written only for remote requests, because abroad delivery exists on the passive command
    // alone.
    private static final String ABROAD_DELIVERABLE_PROPERTY = "lze_zahranicni";

    //
    //--- SERVICES ----------------------------------------------------------------------------------------------------
    //

    @NonNull
    private final DmlAppserverService service;

    //
    //--- IMPLEMENTATION ----------------------------------------------------------------------------------------------
    //

    @Override
    public void saveLocalDocumentRequest(ActiveMvsRequestCommand command) throws ResourceAccessException {
        // One insert per command item, all sharing the command's header fields and differing only
        // in the document reference; an item of an exemplar alone refers to the exemplar's
        // document. With no items the list is empty and nothing gets written.
        List<TableWrite> tableWrites = ListUtil.convert(command.getItems(), item -> TableWrite.createInsert(LOAN_REQUESTS_TABLE)
                .addCol(IS_ACTIVE_PROPERTY, true)
                .addCol(SUBDOCUMENT_ID_PROPERTY, item.document().map(Record::getKindedId).or(() -> item.exemplar().map(Exemplar::getDocumentId)).orElse(null))
                .addCol(REQUESTER_ID_PROPERTY, command.getRequester())
                .addCol(CREATE_DEPARTMENT_PROPERTY, command.getCreateDepartment())
                .addCol(REFERENCE_NUMBER_PROPERTY, command.getReferenceNumber())
                .addCol(VOLUME_PROPERTY, command.getVolume())
                .addCol(PAGE_PROPERTY, command.getPage())
                .addCol(ARTICLE_PROPERTY, command.getArticle())
                .addDateCol(DEADLINE_PROPERTY, command.getDeadline(), false)
                .addCol(NOTE_PROPERTY, command.getNote())
                .addCol(BY_COPY_SOLVABLE_PROPERTY, command.isByCopySolvable())
                .addCol(EVENTUALLY_RESERVABLE_PROPERTY, command.isEventuallyReservable())
                .addCol(IN_PLACE_LENDABLE_PROPERTY, command.isInPlaceLendable()));
        // The whole list goes to the service in a single call, so all items of one command are
        // submitted together rather than one statement per item.
        service.executeStatement(tableWrites);
    }

    @Override
    public void saveRemoteDocumentRequest(PassiveMvsRequestCommand command) throws ResourceAccessException {
        // The requester lands in the reader column, not the requester column used by local
        // requests. No reference number or record id is written. The year goes through
        // NumberUtil.nullIfZero rather than being written directly.
        TableWrite tableWrite = TableWrite.createInsert(LOAN_REQUESTS_TABLE)
                .addCol(IS_ACTIVE_PROPERTY, false)
                .addCol(READER_ID_PROPERTY, command.getRequester())
                .addCol(CREATE_DEPARTMENT_PROPERTY, command.getCreateDepartment())
                .addCol(NAME_PROPERTY, command.getDocumentName())
                .addCol(AUTHOR_PROPERTY, command.getDocumentAuthor())
                .addCol(ISBN_PROPERTY, command.getDocumentIsbn())
                .addCol(PUBLISHER_PROPERTY, command.getDocumentPublisher())
                .addCol(YEAR_PROPERTY, NumberUtil.nullIfZero(command.getDocumentYear()))
                .addCol(VOLUME_PROPERTY, command.getVolume())
                .addCol(PAGE_PROPERTY, command.getPage())
                .addCol(ARTICLE_PROPERTY, command.getArticle())
                .addDateCol(DEADLINE_PROPERTY, command.getDeadline(), false)
                .addCol(NOTE_PROPERTY, command.getNote())
                .addCol(BY_COPY_SOLVABLE_PROPERTY, command.isByCopySolvable())
                .addCol(EVENTUALLY_RESERVABLE_PROPERTY, command.isEventuallyReservable())
                .addCol(IN_PLACE_LENDABLE_PROPERTY, command.isInPlaceLendable())
                .addCol(ABROAD_DELIVERABLE_PROPERTY, command.isAbroadDeliverable());
        service.executeStatement(tableWrite);
    }
}
