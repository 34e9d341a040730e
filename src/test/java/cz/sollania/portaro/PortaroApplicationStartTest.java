/*
 * Writes a new settings section and a Czech and English text into the database, then starts the
 * program and checks three things: the context's MessageSource gives the English text, /api/info
 * answers with the version, and both section endpoints list the new section. The random suffix
 * gives every run its own rows, so a row left by an earlier run cannot make the contains checks
 * pass.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Locale;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.MessageSource;

/**
 * Run mode start from the program's own main, against the PostgreSQL of scripts/postgres.sh and the
 * appserver stand-in: the core context comes up, takes its texts from lokalizace and answers from
 * database rows.
 */
class PortaroApplicationStartTest {

    @Test
    void startAnswersInfoAndSettingsFromDatabase() throws Exception {
        // The first eight characters of a random UUID make names such as TEST_1a2b3c4d and
        // test.TEST_1a2b3c4d, used both as the section id and as the text code.
        String section = "TEST_" + UUID.randomUUID().toString().substring(0, 8);
        String textCode = "test." + section;
        // The rows are written before RunningProgram.start, so the context reads them as it comes
        // up; the connection is closed before the program starts.
        try (Connection connection = RunningProgram.connect();
             PreparedStatement insertSection = connection.prepareStatement("insert into ini_sekce (id_sekce, poradi) values (?, 999)");
             PreparedStatement insertText = connection.prepareStatement("insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values (?, null, false, ?, ?)")) {
            insertSection.setString(1, section);
            insertSection.executeUpdate();
            insertText.setString(1, textCode);
            insertText.setString(2, "Zkouška " + section);
            insertText.setString(3, "Test " + section);
            insertText.executeUpdate();
        }
        try (RunningProgram program = RunningProgram.start()) {
            assertTrue(program.ctx.isActive());
            // Locale.ENGLISH selects the text_eng column, so the expected value is the "Test "
            // wording set as the third parameter, not the Czech one.
            assertEquals("Test " + section, program.ctx.getBean("messageSource", MessageSource.class).getMessage(textCode, null, Locale.ENGLISH));

            HttpResponse<String> info = program.send(HttpClient.newHttpClient(), "GET", "/api/info", null);
            assertEquals(200, info.statusCode(), info.body());
            assertTrue(info.body().contains("2.3.0"), info.body());

            // Both paths are asked in turn, and each must answer 200 and list the section inserted
            // above.
            for (String path : new String[] {"/api/settings/sections", "/api/setting-sections"}) {
                HttpResponse<String> sections = program.send(HttpClient.newHttpClient(), "GET", path, null);
                assertEquals(200, sections.statusCode(), sections.body());
                assertTrue(sections.body().contains(section), sections.body());
            }
        }
    }
}
