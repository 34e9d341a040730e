/*
 * Stores a template page file in the database and links it to department 1, then starts the
 * program, asks for the page over HTTP and checks the rendered text. The fixture rows exist before
 * the program starts and are removed again after it closes. They use fixed ids, so deleteFixture
 * runs both before inserting and at the end.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library's own pages (its custom files pages/{page}.vtl, rendered by the template engine) as the
 * single-page application asks for them (/api/custom-pages/{page}). Fixture rows: the root department's
 * custom directory 7890 with its directory pages 7891 and the page file 7890.
 */
class CustomPageJobsTest {

    /**
     * Shared by every test in the class; it stays null if setup fails before RunningProgram.start
     * returns, which stop checks for.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // The rows are written before RunningProgram.start, so they are in place from the
        // program's first request; deleting first keeps rows left by an interrupted run from
        // clashing with the fixed ids 7890 and 7891.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (7890, null, 0, 'H1089 custom', 1), (7891, 7890, 1, 'pages', 1)");
            // the page of fees, the yearly fee in whole crowns
            byte[] page = "Roční poplatek: $numberFormatter.formatDecimal(150, 0) Kč".getBytes(StandardCharsets.UTF_8);
            // The file row sits in directory 7891, the child of 7890, and its filename without the
            // .vtl suffix is the page name the test requests.
            try (PreparedStatement insert = connection.prepareStatement("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (7890, 'H1089 fees', 'h1089-fees.vtl', ?, 7891, 0, ?)")) {
                // The size is the UTF-8 byte count, not the character count; the page text holds
                // non-ASCII letters, so the two differ.
                insert.setLong(1, page.length);
                insert.setBytes(2, page);
                insert.executeUpdate();
            }
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 7890)");
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Guards against a failed setup, where start threw and program was never assigned.
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    /**
     * Rows go from the link row to the files to the directories, so each row is deleted before the
     * rows it points to (files point to 7891, which points to 7890 through fk_nadr).
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 7890");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (7890, 7891)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (7890, 7891)");
    }

    @Test
    void aPageOfTheLibraryShowsAFeeInWholeCrownsWithoutADanglingDecimalComma() throws Exception {
        HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/api/custom-pages/h1089-fees", null);
        assertEquals(200, page.statusCode(), page.body());
        // The regex keeps only the first htmlContext string value of the JSON; (?s) lets .* cross
        // line breaks. If the key is missing, replaceAll returns the whole body unchanged, so the
        // assertion fails and shows it.
        assertEquals("Roční poplatek: 150 Kč", page.body().replaceAll("(?s).*\"htmlContext\":\"(.*?)\".*", "$1"), page.body());
    }
}
