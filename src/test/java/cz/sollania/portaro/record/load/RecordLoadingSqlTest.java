/*
 * Each test gets a fresh in-memory database. The first test fills two legacy field tables with
 * identical columns and loads whole-record specs through LegacyRecordFieldEntityLoader. The second
 * creates a sequence and a rating table, then saves ratings through SpringDbRatingLoaderAndSaver,
 * whose cache eviction callback is recorded.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.WholeRecordSpec;
import cz.sollania.portaro.record.evaluation.DocumentRating;
import cz.sollania.portaro.record.evaluation.SpringDbRatingLoaderAndSaver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Record loading and rating run their generated SQL on a database (H2 in PostgreSQL mode here):
 * a record's fields come from the document and the authority field table in one UNION ALL whose
 * branches keep their own parameters, and a rating is inserted first, then averaged.
 */
class RecordLoadingSqlTest {

    private static final Fond FOND = Fond.testingMonography();
    /**
     * The DbSpecifics proxy answers null to every method.
     */
    private final QueryFactory queryFactory = new QueryFactory((DbSpecifics) Proxy.newProxyInstance(
            DbSpecifics.class.getClassLoader(), new Class<?>[] {DbSpecifics.class}, (proxy, method, args) -> null));
    private NamedParameterJdbcTemplate jdbc;

    @BeforeEach
    void createTables() {
        // A random name isolates each test, and the true flag keeps the single connection, and so
        // the in-memory database, open between uses.
        jdbc = new NamedParameterJdbcTemplate(new SingleConnectionDataSource(
                "jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE", true));
        // kat1_1 holds document fields and kataut_1 holds authority fields, as the prefixes
        // asserted below show.
        for (String table : List.of("kat1_1", "kataut_1")) {
            jdbc.getJdbcOperations().execute("CREATE TABLE " + table + " (id INT, record_id UUID, cis_pol INT, poradi_pole INT,"
                    + " indik VARCHAR(2), obsah VARCHAR(200), datcas TIMESTAMP, fk_uziv INT)");
        }
    }

    private void insertField(String table, int id, UUID recordId, int fieldNumber, String indicators, String content) {
        // Field order, timestamp and user are fixed; each call sets the id, record, field number,
        // indicators and content.
        jdbc.getJdbcOperations().update("INSERT INTO " + table + " VALUES (?, ?, ?, 1, ?, ?, CURRENT_TIMESTAMP, 1)",
                id, recordId, fieldNumber, indicators, content);
    }

    @Test
    void legacyFieldsOfDocumentsAndAuthoritiesAreLoadedTogether() {
        UUID document = UUID.randomUUID();
        UUID authority = UUID.randomUUID();
        insertField("kat1_1", 1, document, 245, "10", "Title");
        insertField("kataut_1", 2, authority, 100, "1 ", "Name");
        // This row belongs to a record outside the specs and must not be loaded.
        insertField("kat1_1", 3, UUID.randomUUID(), 245, "  ", "Other record");

        // Both specs use the same fond, so the differing prefixes asserted below come from the
        // table a row was read from.
        RecordSpecSet specs = RecordSpecSet.ofCopyOf(List.of(
                WholeRecordSpec.of(RecordIdFondPair.ofTesting(document, FOND)),
                WholeRecordSpec.of(RecordIdFondPair.ofTesting(authority, FOND))));
        List<LegacyRecordFieldEntity> entities = new ArrayList<>(new LegacyRecordFieldEntityLoader(jdbc, queryFactory).getAll(specs));
        // UNION ALL promises no row order, so rows are sorted by id before the checks.
        entities.sort(Comparator.comparing(LegacyRecordFieldEntity::id));

        assertEquals(2, entities.size());
        LegacyRecordFieldEntity title = entities.get(0);
        assertEquals(document, title.recordIdentifier().id());
        assertEquals(FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX, title.fieldNumberPrefix());
        assertEquals(245, title.fieldNumber());
        // Indicators "10" split into ind1 "1" and ind2 "0".
        assertEquals("1", title.ind1());
        assertEquals("0", title.ind2());
        LegacyRecordFieldEntity name = entities.get(1);
        assertEquals(authority, name.recordIdentifier().id());
        assertEquals(FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX, name.fieldNumberPrefix());
        // A blank second indicator, as in "1 ", loads as null.
        assertNull(name.ind2());
    }

    @Test
    void firstRatingIsInsertedAndLaterOnesAreAveraged() {
        // PostgreSQL folds the name given to nextval('...') to lower case, H2 takes it as written
        jdbc.getJdbcOperations().execute("CREATE SEQUENCE \"SEQ_ID_OPAC_HODNOCENI\"");
        jdbc.getJdbcOperations().execute("CREATE TABLE opac_hodnoceni (id_opac_hodnoceni INT, record_id UUID, pocet INT,"
                + " hodnota DOUBLE PRECISION, naposledy TIMESTAMP)");
        // Collects every value passed to the eviction callback.
        List<Object> evicted = new ArrayList<>();
        SpringDbRatingLoaderAndSaver ratings = new SpringDbRatingLoaderAndSaver(jdbc, queryFactory, evicted::add);
        UUID recordId = UUID.randomUUID();

        // Before any save, the record's rating carries the default marker id instead of a stored
        // one.
        assertEquals(SpringDbRatingLoaderAndSaver.DOCUMENT_RATING_IS_DEFAULT, ratings.getByRecordId(recordId).getId());
        // Ratings 4, 2 and 3 give a count of 3 and an average of (4 + 2 + 3) / 3 = 3.0.
        ratings.saveRating(recordId, 4.0);
        ratings.saveRating(recordId, 2.0);
        ratings.saveRating(recordId, 3.0);

        DocumentRating rating = ratings.getByRecordId(recordId);
        assertEquals(3, rating.getCount());
        assertEquals(3.0, rating.getValue(), 1e-9);
        // Each save evicts the record once, three times in all.
        assertEquals(List.of(recordId, recordId, recordId), evicted);
    }
}
