/*
 * Runs against a live PostgreSQL database, taking the URL from the test.jdbcUrl system property or
 * else a local default. It seeds five rows, pages through def_lokace with
 * KeysetPagingJdbcChunkLoader keyed on (kod, id_lokace) and collects the test rows' ids in the
 * order the pages return them.
 */
package cz.sollania.portaro.batch.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The datacopy's keyset paging reads every row once, in key order, over pages that split rows of
 * equal first key columns (test database, rows 1300-1304 of def_lokace).
 */
class KeysetPagingJdbcChunkLoaderTest {

    @Test
    void pagesThroughAllRowsByCompositeKey() {
        NamedParameterJdbcTemplate jdbc = new NamedParameterJdbcTemplate(new DriverManagerDataSource(
                System.getProperty("test.jdbcUrl", "jdbc:postgresql://localhost:5432/portaro"), "portaro", "portaro"));
        // Clears rows that an interrupted earlier run may have left, so the insert below cannot
        // hit duplicate ids.
        jdbc.update("delete from def_lokace where id_lokace between 1300 and 1349", Map.of());
        // Rows are inserted out of id order; sorted by kod and then id_lokace they become 1300,
        // 1301 (Op1), 1302, 1303 (Op2), 1304 (Op3), the order asserted at the end.
        jdbc.update("insert into def_lokace (id_lokace, nazev, kod, poradi) values "
                + "(1302, 'Op c', 'Op2', 1300), (1300, 'Op a', 'Op1', 1300), (1303, 'Op d', 'Op2', 1300), (1301, 'Op b', 'Op1', 1300), (1304, 'Op e', 'Op3', 1300)", Map.of());

        KeysetPagingJdbcChunkLoader loader = new KeysetPagingJdbcChunkLoader(new QueryFactory(Mockito.mock(DbSpecifics.class)), jdbc,
                "def_lokace", List.of("kod", "id_lokace"), new ColumnLowercasingColumnMapRowMapper(), 2, message -> {});
        List<Object> ids = new ArrayList<>();
        Chunk<Map<String, Object>, Map<String, Object>> chunk = loader.loadFirst(Map.of());
        while (true) {
            // The table may hold other rows, so only rows whose kod starts with Op are collected,
            // although the other rows still take up places on the pages.
            chunk.getItems().stream().filter(row -> String.valueOf(row.get("kod")).startsWith("Op")).forEach(row -> ids.add(row.get("id_lokace")));
            // An absent next cursor marks the last page; otherwise the next page is loaded from
            // the current chunk's cursor.
            if (chunk.getOptionalNextChunkCursor().isEmpty()) {
                break;
            }
            chunk = loader.loadNext(Map.of(), chunk.getNextChunkCursor());
        }
        // Cleanup runs before the assertion, so a failed comparison still leaves the table without
        // the test rows.
        jdbc.update("delete from def_lokace where id_lokace between 1300 and 1349", Map.of());
        // Ids are compared as ints because the row map may hold any Number type for id_lokace.
        assertEquals(List.of(1300, 1301, 1302, 1303, 1304), ids.stream().map(id -> ((Number) id).intValue()).toList());
    }
}
