package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.file.FileAccessType;

/**
 * Jobs of files and settings of the running program over HTTP (fixture id 585: the reader fsj1, his person record of
 * fond 585).
 */
class FileSettingJobsTest {

    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'ServerUrl'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'ServerUrl', 1, 'http://localhost')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'user' and fk_klic = 'discountRequestEnabled'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user', 'discountRequestEnabled', 1, 'true')");
            // the identification documents of a reader are filed under his person record of fond 585
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (585, 'Fsj persons', 585, true, true, false, true, false, true, false, false, false, 'user_person', 'a100.a')");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (585, 100, '', 1, 0, 3, 0), (585, 100, 'a', 1, 1, 3, 0)");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (585, 'Fsj Reader', 'Reader Fsj', 'fsj1', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-fsj1")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (585, 'Reader', 'Fsj')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (585, 1)");
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        String records = "(select id from record where fk_fond = 585)";
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (select directory_id from record where fk_fond = 585)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where fk_fond = 585)");
        for (String table : new String[] {"record_field", "record_holding", "kataut_4"}) {
            st.executeUpdate("delete from " + table + " where record_id in " + records);
        }
        st.executeUpdate("delete from record where fk_fond = 585");
        st.executeUpdate("delete from styly where id_styl = 585");
        st.executeUpdate("delete from def_fond where id_fond = 585");
        st.executeUpdate("delete from uziv_service_prop where user_id = 585");
        st.executeUpdate("delete from osoby where fk_uziv = 585");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 585");
        st.executeUpdate("delete from uzivatele where id_uziv = 585");
    }

    @Test
    void theIdentificationDocumentsOfAReaderAreStoredForEditorsOnly() throws Exception {
        String boundary = "fsj-" + System.nanoTime();
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\n585\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"fsj-card.txt\"\r\nContent-Type: text/plain\r\n\r\nfsj card\r\n"
                + "--" + boundary + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/api/users/upload-user-files"))
                .header("Accept", "application/json").header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<String> uploaded = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertTrue(uploaded.body().contains("[\"fsj-card.txt\"]"), uploaded.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select fk_pristup from fulltext_soubory where fk_fulltext_skupiny in (select directory_id from record where fk_fond = 585)")) {
            assertTrue(rs.next());
            assertEquals(FileAccessType.EDITOR_ONLY, rs.getInt(1));
        }
    }
}
