/*
 * Runs the SQL of SpringDbUpdatedRecordIdChunkSearchLoader against an in-memory database rebuilt
 * before each test with two tables: record operations, holding the change dates, and record
 * holdings, tying records to departments. The loader gets its export, department, fonds and other
 * lookups from fixed lambdas and its exported departments from a mocked DepartmentAccessor. The
 * test loads the first chunk, then passes that chunk's cursor to loadNext to get the rest.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordId;
import cz.sollania.portaro.record.export.ExportedDepartmentSearchHelper;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.SingleKeysetPaging;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A harvest pages the records changed in the window by keyset on the record id (H2 in PostgreSQL
 * mode): one row per record with its last change, only records held by an exported department,
 * without the export's forbidden records, and the last page is known by the missing row beyond it.
 */
class UpdatedRecordIdHarvestSqlTest {

    /**
     * Department 1 holds every seeded record except ELSEWHERE.
     */
    private static final Department HOME = new Department(1, "Ex home");
    /**
     * The ids rise A, B, C in UUID order, so keyset paging returns A, B, C even though C is
     * inserted first.
     */
    private static final UUID A = UUID.fromString("00000000-0000-4000-8000-000000001011");
    private static final UUID B = UUID.fromString("00000000-0000-4000-8000-000000001012");
    private static final UUID C = UUID.fromString("00000000-0000-4000-8000-000000001013");
    private static final UUID ELSEWHERE = UUID.fromString("00000000-0000-4000-8000-000000001014");
    private static final UUID FORBIDDEN = UUID.fromString("00000000-0000-4000-8000-000000001015");
    /**
     * FORBIDDEN is listed in the export's forbidden-record list, so the query must drop it
     * although it is held and changed in the window.
     */
    private static final RecordExport SET = new RecordExport(UUID.fromString("00000000-0000-4000-8000-000000001016"), "ex-set", "Ex set", null,
            List.of(Fond.testingMonography()), null, true, true, true, List.of(FORBIDDEN), null);

    /**
     * The DbSpecifics proxy answers null to every method, so the query factory runs with no
     * database-specific behaviour.
     */
    private final QueryFactory queryFactory = new QueryFactory((DbSpecifics) Proxy.newProxyInstance(
            DbSpecifics.class.getClassLoader(), new Class<?>[] {DbSpecifics.class}, (proxy, method, args) -> null));
    private NamedParameterJdbcTemplate jdbc;

    @BeforeEach
    void createTables() {
        // A random database name isolates each test; the true flag keeps the single connection
        // open between uses, which keeps the in-memory database alive, and DATABASE_TO_LOWER folds
        // unquoted names to lower case as PostgreSQL does.
        jdbc = new NamedParameterJdbcTemplate(new SingleConnectionDataSource(
                "jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE", true));
        jdbc.getJdbcOperations().execute("CREATE TABLE record_operation (record_id UUID, creation_date TIMESTAMP WITH TIME ZONE, type_id INT, fond_id INT)");
        jdbc.getJdbcOperations().execute("CREATE TABLE record_holding (record_id UUID, department_id INT)");
        // Each record gets one change on 1 March 10:00 UTC and one holding; ELSEWHERE is held only
        // by department 2.
        for (UUID record : List.of(C, A, B, ELSEWHERE, FORBIDDEN)) {
            operation(record, "2026-03-01T10:00:00Z");
            jdbc.getJdbcOperations().update("INSERT INTO record_holding VALUES (?, ?)", record, record.equals(ELSEWHERE) ? 2 : 1);
        }
        // A changes again on 2 March, inside the window, so its last change moves; B's 1 April
        // change falls after the window and must not count.
        operation(A, "2026-03-02T10:00:00Z");
        operation(B, "2026-04-01T10:00:00Z");
    }

    private void operation(UUID record, String date) {
        // Every operation uses type 1 and fond 1.
        jdbc.getJdbcOperations().update("INSERT INTO record_operation VALUES (?, ?, 1, 1)", record, Timestamp.from(Instant.parse(date)));
    }

    @Test
    void aHarvestPagesTheExportedRecordsChangedInTheWindow() {
        DepartmentAccessor departmentAccessor = Mockito.mock(DepartmentAccessor.class);
        // Whatever the mode, the only exported department is HOME, which leaves ELSEWHERE's
        // department 2 out.
        Mockito.when(departmentAccessor.getAllByMode(Mockito.any(), Mockito.any())).thenReturn(List.of(HOME));
        SpringDbUpdatedRecordIdChunkSearchLoader loader = new SpringDbUpdatedRecordIdChunkSearchLoader(jdbc, queryFactory, set -> SET, id -> HOME,
                new ExportedDepartmentSearchHelper(departmentAccessor), department -> List.of(Fond.testingMonography()), department -> List.of(1), department -> 2);
        // Harvest of "ex-set" for 1 to 31 March in department 1 with no cursor, meaning the first
        // page.
        HarvestingParams params = new HarvestingParams("ex-set", "marc21", Instant.parse("2026-03-01T00:00:00Z"), Instant.parse("2026-03-31T23:59:59Z"), 1, null);

        Chunk<UpdatedRecordId, SingleKeysetPaging<UUID>> first = loader.loadFirst(params);
        // ELSEWHERE and FORBIDDEN are gone, and A and B come first by id.
        assertEquals(List.of(A, B), first.getItems().stream().map(UpdatedRecordId::getId).toList());
        // the last change inside the window: B's April change is outside it
        assertEquals(Instant.parse("2026-03-02T10:00:00Z"), first.getItems().get(0).getUpdateDate());
        assertEquals(Instant.parse("2026-03-01T10:00:00Z"), first.getItems().get(1).getUpdateDate());
        // More rows exist beyond this page, since C is still to come, so the chunk cannot be
        // marked final.
        assertFalse(first.isDefinitelyFinal());
        assertEquals(B, first.getNextChunkCursor().lastValue());
        // The cursor carries B, the last id shown, and 2 as its lastValueNumber.
        assertEquals(2, first.getNextChunkCursor().lastValueNumber());

        Chunk<UpdatedRecordId, SingleKeysetPaging<UUID>> next = loader.loadNext(params, first.getNextChunkCursor());
        assertEquals(List.of(C), next.getItems().stream().map(UpdatedRecordId::getId).toList());
        // C alone remains, and with no row beyond it this chunk is known to be final.
        assertTrue(next.isDefinitelyFinal());
    }
}
