/*
 * Permanently deletes records together with the rows that point at them across many tables, with
 * appserver indexing switched off for the whole run. delete splits the ids into chunks of 200 and
 * runs each chunk through deleteTransactional, which wraps deleteImpl in its own transaction.
 * deleteImpl builds an ordered list of write queries; the fill helpers first run SELECTs to
 * collect dependent ids (holdings, messages, events, fulltext directories) and then queue deletes
 * for them. Only after the whole list is built does it run the authenticator and execute the
 * queries in list order. Two static helpers build task_queue inserts that schedule reindexing.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.appserver.config.AppserverConfigService;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.file.DirectoryAndItsContentIdLoader;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.InsertSubselectQuery;
import cz.sollania.portaro.sql.generator.Query;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.sql.generator.SqlDataClearHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;

/**
 * The Lombok-generated constructor takes every final field in declaration order, including the
 * boolean flag, and rejects null for the fields marked NonNull.
 */
@Slf4j
@RequiredArgsConstructor
public class RecordHardDeleter {
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @NonNull
    private final QueryFactory qf;

    /**
     * Run once per chunk inside that chunk's transaction, before any write is executed.
     */
    @NonNull
    private final Runnable saveTransactionAuthenticator;

    @NonNull
    private final DirectoryAndItsContentIdLoader directoryAndItsContentIdLoader;

    @NonNull
    private final AppserverConfigService appserverConfigService;
    /**
     * When false, fillDeleteFromKat1_3 queues nothing, so kat1_3 rows are left in place.
     */
    private final boolean shouldDeleteFromKat13;

    public void delete(@NonNull List<UUID> recordIds, boolean withIndexDeletion, boolean withUserRecordDeletion) {
        // indexing is suspended for the whole deletion and always re-enabled afterwards
        appserverConfigService.disableIndexing();
        try {
            // Each chunk commits on its own, so a failure rolls back only the current chunk.
            // Chunks that already finished stay deleted, and the remaining chunks are not
            // attempted.
            ListUtil.chunks(recordIds, 200).forEach(chunk -> {
                RecordHardDeleter.this.deleteTransactional(chunk, withIndexDeletion, withUserRecordDeletion);
            });
        } finally {
            try {
                // Any failure here is logged and swallowed, so an exception thrown by the deletion
                // itself is still the one that propagates.
                appserverConfigService.enableIndexing();
            } catch (Exception enableIndexingException) {
                log.error("Exception while enabling indexing in appserver", enableIndexingException);
            }
        }
    }

    private void deleteTransactional(@NonNull List<UUID> recordIds, boolean withIndexDeletion, boolean withUserRecordDeletion) {
        // Spring commits when the callback returns normally and rolls back when it throws a
        // runtime exception.
        transactionTemplate.executeWithoutResult(transactionStatus -> {
            deleteImpl(recordIds, withIndexDeletion, withUserRecordDeletion);
        });
    }

    private void deleteImpl(@NonNull List<UUID> recordIds, boolean withIndexDeletion, boolean withUserRecordDeletion) {
        // No write runs until the loop at the end, so every SELECT inside the fill helpers still
        // sees the data as it was before deletion. For example, the event ids read from record are
        // collected even though the record delete is queued earlier. The list order is also the
        // execution order: rows keyed by another table's id are queued ahead of that table, such
        // as record_field and record_holding ahead of record.
        List<Query> queries = new ArrayList<>();
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "obalkyknih", "record_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "kat1_1", "record_id", recordIds));
        queries.add(SqlDataClearHelper.updateColumnLike(qf, "kat1_1", "obsah", "^aLINK WAS HARD DELETED", "obsah", recordIds));
        fillDeleteFromKat1_3(queries, recordIds);
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "kat1_4", "record_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "kat1_7", "source_record_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "kat1_7", "target_record_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "record_field", "record_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "record_field", "target_record_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "record_key", "record_id", recordIds));
        fillDeleteFromHoldings(queries, recordIds);
        // Rows in uzivatele are touched only when the caller asks for user record deletion.
        if (withUserRecordDeletion)
            queries.add(SqlDataClearHelper.updateColumnEq(qf, "uzivatele", "id", null, "id", recordIds));
        fillDeleteFromMessages(queries, recordIds);
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "opac_rating", "record_id", recordIds));
        // The record rows are queued after every table above that filters on record_id, and ahead
        // of the event deletes, because their event id columns are read to find which events to
        // remove.
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "record", "id", recordIds));
        fillDeleteFromEvents(queries, recordIds);
        fillDeleteFromFulltext(queries, recordIds);
        if (withIndexDeletion)
            queries.addAll(recordIds.stream().map(recordId -> scheduleRecordReindexQuery(qf, recordId)).toList());

        saveTransactionAuthenticator.run();

        queries.forEach(query -> {
            jdbcTemplate.update(query.getSql(), query.getParamMap());
        });
        // Reached only when every query ran without throwing, so a rolled-back chunk is never
        // logged as deleted.
        log.info("Records %s were HARD deleted".formatted(recordIds));
    }

    /**
     * Works through a chain of lookups: thread_participant ids for threads or participants being
     * deleted, then messages in those threads, then their creation events, sendings and the events
     * of those sendings. Deletes are queued child first: the sending subtables before
     * message_sending, then participants and messages, and the event rows last, once nothing
     * queued before them still refers to them.
     */
    private void fillDeleteFromMessages(List<Query> queries, @NonNull List<UUID> recordIds) {
        SelectQuery q1 = qf.newSelectQuery();
        q1
                .select("id")
                .from("thread_participant")
                .where()
                .in("thread_id", recordIds)
                .or()
                .in("participant_id", recordIds);
        List<UUID> threadAndParticipantIds = jdbcTemplate.queryForList(q1.getSql(), q1.getParamMap(), UUID.class);

        SelectQuery q2 = qf.newSelectQuery();
        q2
                .select("id")
                .from("message")
                .where()
                .in("thread_record_id", threadAndParticipantIds);
        List<UUID> messageIds = jdbcTemplate.queryForList(q2.getSql(), q2.getParamMap(), UUID.class);

        SelectQuery q3 = qf.newSelectQuery();
        q3
                .select("creation_event_id")
                .from("message")
                .where()
                .in("id", messageIds);
        List<UUID> messageCreationEventIds = jdbcTemplate.queryForList(q3.getSql(), q3.getParamMap(), UUID.class);

        SelectQuery q4 = qf.newSelectQuery();
        q4
                .select("id")
                .from("message_sending")
                .where()
                .in("message_id", messageIds);
        List<UUID> messageSendingIds = jdbcTemplate.queryForList(q4.getSql(), q4.getParamMap(), UUID.class);

        SelectQuery q5 = qf.newSelectQuery();
        q5
                .select("sending_event_id")
                .from("message_sending")
                .where()
                .in("message_id", messageIds);
        List<UUID> sendingEventIds = jdbcTemplate.queryForList(q5.getSql(), q5.getParamMap(), UUID.class);

        SelectQuery q6 = qf.newSelectQuery();
        q6
                .select("printing_event_id")
                .from("message_sending_post")
                .where()
                .in("message_sending_id", messageIds);
        List<UUID> printingEventIds = jdbcTemplate.queryForList(q6.getSql(), q6.getParamMap(), UUID.class);

        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "message_sending_sms", "id", messageSendingIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "message_sending_post", "id", messageSendingIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "message_sending_internal", "id", messageSendingIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "message_sending_email_address", "id", messageSendingIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "message_sending_email", "id", messageSendingIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "message_sending", "id", messageSendingIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "thread_participant", "participant_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "thread_participant", "thread_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "message", "id", messageIds));

        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "event", "id", printingEventIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "event", "id", sendingEventIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "event", "id", messageCreationEventIds));
    }

    private void fillDeleteFromEvents(List<Query> queries, @NonNull List<UUID> recordIds) {
        SelectQuery q1 = qf.newSelectQuery();
        q1.select("event_id").from("record_operation").where().in("record_id", recordIds);
        List<UUID> eventsRecordOperation = jdbcTemplate.queryForList(q1.getSql(), q1.getParamMap(), UUID.class);

        // Gathers the ids in one mutable list so that a single delete on event covers all three
        // sources.
        List<UUID> events = new ArrayList<>(eventsRecordOperation);

        SelectQuery q2 = qf.newSelectQuery();
        q2.select("creation_event_id", "activation_event_id", "deletion_event_id").from("record").where().in("id", recordIds);
        List<Map<String, Object>> eventsRecord = jdbcTemplate.queryForList(q2.getSql(), q2.getParamMap());
        // Every column value of every row is flattened into the list. Nulls are dropped, such as a
        // record that has no deletion_event_id, and the remaining values are converted to UUIDs.
        eventsRecord.stream()
                .flatMap(stringObjectMap -> stringObjectMap.values().stream())
                .filter(Objects::nonNull)
                .map(StringToUuidConverter::tryConvertFromObject)
                .forEach(events::add);

        SelectQuery q3 = qf.newSelectQuery();
        q3.select("creation_event_id", "discardion_event_id", "deletion_event_id").from("record_holding").where().in("record_id", recordIds);
        List<Map<String, Object>> eventsRecordHolding = jdbcTemplate.queryForList(q3.getSql(), q3.getParamMap());
        eventsRecordHolding.stream()
                .flatMap(stringObjectMap -> stringObjectMap.values().stream())
                .filter(Objects::nonNull)
                .map(StringToUuidConverter::tryConvertFromObject)
                .forEach(events::add);

        queries.add(SqlDataClearHelper.deleteFromTableByListOfIds(qf, "event", "id", events));
    }

    /**
     * The holding ids are read first because record_holding_source is keyed by holding id, not
     * record id. Its delete is queued ahead of record_holding.
     */
    private void fillDeleteFromHoldings(List<Query> queries, @NonNull List<UUID> recordIds) {
        SelectQuery sq = qf.newSelectQuery();
        sq.select("id").from("record_holding").where().in("record_id", recordIds);
        List<UUID> recordHoldingIds = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
        queries.add(SqlDataClearHelper.deleteFromTableByListOfIds(qf, "record_holding_source", "record_holding_id", recordHoldingIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "record_holding", "record_id", recordIds));
        queries.add(SqlDataClearHelper.deleteFromTableByColumnIn(qf, "record_operation", "record_id", recordIds));
    }

    private void fillDeleteFromKat1_3(List<Query> queries, @NonNull List<UUID> recordIds) {
        if (!shouldDeleteFromKat13)
            return;
        SelectQuery sq = qf.newSelectQuery();
        // id_zaz is read from kat1_4 now, while deleteImpl has only queued the kat1_4 delete and
        // not yet run it.
        sq.select("id_zaz").from("kat1_4").where().in("record_id", recordIds);
        List<Long> idZaznamu = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), Long.class);
        queries.add(SqlDataClearHelper.deleteFromTableByListOfIds(qf, "kat1_3", "fk_zaz", idZaznamu));
    }

    private void fillDeleteFromFulltext(List<Query> queries, @NonNull List<UUID> recordIds) {
        List<Integer> dirs = new ArrayList<>();
        // Calls the loader once per record and pools each record's directory id with its content
        // ids. File rows for those groups are queued before the groups themselves.
        recordIds.forEach(recordId -> {
            dirs.addAll(directoryAndItsContentIdLoader.getDirectoryIdAndContentIds(recordId).stream().map(Identified::getId).toList());
        });

        queries.add(SqlDataClearHelper.deleteFromTableByListOfIds(qf, "fulltext_soubory", "fk_fulltext_skupiny", dirs));
        queries.add(SqlDataClearHelper.deleteFromTableByListOfIds(qf, "fulltext_skupiny", "id_fulltext_skupiny", dirs));
    }

    /**
     * Builds, but does not execute, a single-row insert with typ 2. Executing it is up to the
     * caller.
     */
    public static Query scheduleRecordReindexQuery(QueryFactory qf, @NonNull UUID recordId) {
        InsertQuery iq = qf.newInsertQuery();
        iq.insert("task_queue");
        iq.values()
                .add("record_id", recordId)
                .add("typ", (short) 2);
        return iq;
    }

    /**
     * Builds one INSERT ... SELECT that adds a typ 2 row for every record whose id is not in
     * excludedRecordIds. Here the ids are passed as strings.
     */
    public static Query scheduleReindexAllRecordsQueryExcept(QueryFactory qf, @NonNull List<String> excludedRecordIds) {
        InsertSubselectQuery iq = qf.newInsertSubselectQuery();
        iq.insert("task_queue");
        iq.columns("record_id", "typ");
        iq
                .select(TC("record", "id"), AS((short) 2, "typ"))
                .from("record")
                .where()
                .notIn(TC("record", "id"), excludedRecordIds);
        return iq;
    }
}
