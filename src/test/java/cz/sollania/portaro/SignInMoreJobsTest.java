package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.icegreen.greenmail.util.GreenMail;

import ezak.standin.EzakStandIn;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * Sign-in jobs that need mail or an outside identity provider: a reader changes his password and
 * resets a forgotten one by the link mailed to him (through a real SMTP server, GreenMail),
 * confirms his sign-in by the code mailed to him (second factor), and a reader without login
 * credentials identifies himself at his first login and sets them. MojeID and BankID sign-in and
 * the pairing of their accounts are licensed modules: without a licence they are refused, while the
 * readers they sign in are found by their identities there (the OpenID of old MojeID, BankID's id); Google's
 * sign-in sends the browser to Google's own address. The program as SAML2 identity provider
 * publishes its metadata: the institution of the department, its logo (a custom file) and the
 * technical contact. Suppliers sign in by E-ZAK (its stand-in): the program keeps the company as
 * an authority record of the supplier fond and an institution, and the representer as a person who
 * acts for it.
 */
class SignInMoreJobsTest {

    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password,BC-BirthYear"},
            {"auth.mfa", "enabled", "true"},
            {"auth.email", "enabled", "true"},
            {"auth.first", "enabled", "true"},
            {"OPAC_USER", "CredentialsRegistrationIdentifierProps", "email,lastName"},
            {"auth.mojeid", "enabled", "true"},
            {"auth.bankid", "enabled", "true"},
            {"auth.google", "enabled", "true"},
            {"auth.google", "clientId", "sm-google-client"},
            {"auth.google", "clientSecret", "sm-google-secret"},
            {"auth.saml2.idp", "enabled", "true"},
            {"auth.saml2.idp", "scopeDomain", "sm.test"},
            {"auth.saml2.idp", "technicalContactPersonId", "952"},
            {"auth.ezak", "enabled", "true"},
            {"auth.ezak", "systemUrl", null}
    };

    /** E-ZAK accounts: representers of two companies (ičo 95000001, 95000002). */
    private static final List<EzakStandIn.Account> EZAK_ACCOUNTS = List.of(
            new EzakStandIn.Account("smz1", "ezak-smz1", "Sm", "Zeta", "smz1@supplier.test", "+420601111111", "Sm Supplies", "95000001", "Main street 1, Brno", "CZ"),
            new EzakStandIn.Account("smz2", "ezak-smz2", "Sm", "Eta", "smz2@supplier.test", "+420602222222", "Sm Tools", "95000002", "Side street 2, Olomouc", "CZ"));
    /** The supplier fond (RecordCodebookConfig names it 61) and its field 119, made here where the installation has none. */
    private static boolean supplierFondMade;

    /** The record id of the root department and of its institution (user 959). */
    private static final String INSTITUTION_RECORD = "00000000-0000-4000-8000-000000000959";

    /** id, user name (null: no login credentials yet), last name, e-mail; 952 and 962 are librarians. */
    private static final String[][] USERS = {
            {"950", "sm1", "One", "sm1@reader.test"}, {"951", "sm2", "Two", "sm2@reader.test"}, {"952", "sm3", "Three", "sm3@library.test"},
            {"953", "sm4", "Four", "sm4@reader.test"}, {"954", "sm5", "Five", "sm5@reader.test"},
            {"955", "sm6", "Six", "sm6@reader.test"}, {"956", "sm7", "Seven", "sm7@reader.test"},
            {"957", null, "Eight", "sm8@reader.test"}, {"958", null, "Nine", "sm9@reader.test"}, {"962", "sm13", "Thirteen", "sm13@library.test"},
            {"963", null, "Fourteen", "sm14@reader.test"}, {"964", null, "Fifteen", "sm15@reader.test"}, {"965", "sm16", "Sixteen", "sm16@reader.test"},
            {"966", "sm17", "Seventeen", "sm17@reader.test"},
            // a mother and her son without login credentials, both reached by her e-mail
            {"968", null, "Nineteenová", "sm19@family.test"}, {"969", null, "Nineteen", "sm19@family.test"},
            // sm20 without roles of his own represents sm21 only
            {"970", "sm20", "Twenty", "sm20@reader.test"}, {"971", "sm21", "Twentyone", "sm21@reader.test"},
            // sm22's language is English (his LOCALE preference)
            {"972", "sm22", "Twentytwo", "sm22@reader.test"},
            // sm24 without roles of his own represents sm25 only
            {"974", "sm24", "Twentyfour", "sm24@reader.test"}, {"975", "sm25", "Twentyfive", "sm25@reader.test"},
            // sm26 without roles of his own represents sm27 only
            {"976", "sm26", "Twentysix", "sm26@reader.test"}, {"977", "sm27", "Twentyseven", "sm27@reader.test"},
            {"978", "sm28", "Twentyeight", "sm28@reader.test"}, {"979", "sm29", "Twentynine", "sm29@reader.test"},
            // the administrator (UserCatalogConfig gives "su" the administrator role at the sign-in)
            {"980", "su", "Su", "su@library.test"}
    };

    private static GreenMail smtp;
    private static EzakStandIn ezak;
    private static RunningProgram program;
    private static String certificate;
    private static Object rootDepartmentRecord;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            try (PreparedStatement user = connection.prepareStatement("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
                 PreparedStatement person = connection.prepareStatement("insert into osoby (fk_uziv, jmeno, prijmeni) values (?, 'Sm', ?)");
                 PreparedStatement contact = connection.prepareStatement("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (?, ?, '2', 1)")) {
                for (String[] u : USERS) {
                    int id = Integer.parseInt(u[0]);
                    user.setInt(1, id);
                    user.setString(2, "Sm " + u[2]);
                    user.setString(3, u[2] + " Sm");
                    user.setString(4, u[1]);
                    user.setString(5, u[1] == null ? null : new BCryptPasswordEncoder().encode("secret-" + u[1]));
                    user.executeUpdate();
                    person.setInt(1, id);
                    person.setString(2, u[2]);
                    person.executeUpdate();
                    contact.setInt(1, id);
                    contact.setString(2, u[3]);
                    contact.executeUpdate();
                }
            }
            // sm18 (967) has a password but no e-mail of his own; sm17 (966) represents him
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (967, 'Sm Eighteen', 'Eighteen Sm', 'sm18', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')"
                    .formatted(new BCryptPasswordEncoder().encode("secret-sm18")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (967, 'Sm', 'Eighteen')");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (967, 966, '0')");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (971, 970, '0')");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (975, 974, '0')");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (977, 976, '0')");
            st.executeUpdate("insert into uziv_prefs (fk_uziv, fk_key, val) values (972, 1, 'en')");
            // the root department's institution, its logo among the custom files of the root
            try (ResultSet root = st.executeQuery("select id from def_pujc where id_pujc = 1")) {
                root.next();
                rootDepartmentRecord = root.getObject(1);
            }
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, record_id, creation_event_id, activation_event_id) values "
                    + "(959, 'Sm Library', 'Sm Library', '" + INSTITUTION_RECORD + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce, homepage_url) values (959, 'Sm Library', 0, 'https://library.sm.test')");
            st.executeUpdate("update def_pujc set id = '" + INSTITUTION_RECORD + "' where id_pujc = 1");
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (950, null, 0, 'Sm custom files', 1), (951, 950, 0, 'institution', 1)");
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 950)");
            // a directory of files for administrators only (access type 5) with a note
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (952, null, 0, 'Sm admin files', 5)");
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (952, 'Sm admin note', 'note.txt', 9, 952, 0, 'Sm secret')");
            try (PreparedStatement logo = connection.prepareStatement("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (950, 'Sm logo', 'logo.png', ?, 951, 0, ?)")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", png);
                logo.setLong(1, png.size());
                logo.setBytes(2, png.toByteArray());
                logo.executeUpdate();
            }
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (952, 99, true, true), (962, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (952, 1), (962, 1)");
            // readers 960 (signed in formerly by MojeID's OpenID 2.0, osoby.openid) and 961 (linked with BankID)
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('SM1', 'Sm reader', 1160, true, true, false)");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(960, 'Sm Ten', 'Ten Sm', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(961, 'Sm Eleven', 'Eleven Sm', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni, openid) values (960, 'Sm', 'Ten', 'https://sm10.mojeid.cz/#sm10'), (961, 'Sm', 'Eleven', null)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'SM1', 1, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where id_uziv in (960, 961, 972)");
            // reader 960 signs in by his bar code and year of birth (BC-BirthYear), which is not recorded
            st.executeUpdate("update ctenari set bar_cod = 'SM0960' where fk_uziv = 960");
            // sm22 (972), a reader too, may borrow the e-book 972 of an outside provider
            st.executeUpdate("insert into externi_zdroje (id_externi_zdroje, fk_zaz, zdroj, zaznam_id, url, nazev, cena_pujc) values (972, 972, 'EREADING', 972, 'https://ereading.test/books/972', 'Sm e-book', 0)");
            st.executeUpdate("insert into uziv_service_prop (user_id, service, prop_name, prop_value) values (961, 'bankid', 'id', 'sm-bankid-961')");
            try (ResultSet fond = st.executeQuery("select 1 from def_fond where id_fond = 61")) {
                supplierFondMade = !fond.next();
            }
            if (supplierFondMade) {
                st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                        + "values (61, 'Sm suppliers', 61, true, true, false, true, false, true, false, false, false, 'standard', 'a119.a')");
                st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('a119', 'Supplier', 'TEXT', 0, true, 1, 'physical'), "
                        + "('a119.a', 'Name', 'TEXT', 0, true, 1, 'physical'), ('a119.b', 'Address', 'TEXT', 0, true, 1, 'physical'), ('a119.7', 'ICO', 'TEXT', 0, true, 1, 'physical'), "
                        + "('a119.g', 'Country', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
                st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                        + "(61, 119, '', 1, 0, 3, 0), (61, 119, 'a', 1, 1, 3, 0), (61, 119, 'b', 1, 2, 3, 0), (61, 119, '7', 1, 3, 3, 0), (61, 119, 'g', 1, 4, 3, 0)");
            }
            ezak = EzakStandIn.start(0, null, EZAK_ACCOUNTS);
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + ezak.port());
        }
        smtp = LocalSmtp.start();
        program = RunningProgram.start("--portaro.saml2.certificate=" + selfSignedCertificate());
        // the program's address that E-ZAK sends the browser back to (registered with E-ZAK)
        ezak.returnUrl("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/login/ezak/login");
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        if (ezak != null) {
            ezak.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    /** A PEM certificate for localhost, of the program as SAML2 identity provider. */
    private static String selfSignedCertificate() throws Exception {
        File keyStore = File.createTempFile("sm-keys", ".jks");
        keyStore.delete();
        keyStore.deleteOnExit();
        ManageCertificates.main(InputStream.nullInputStream(), OutputStream.nullOutputStream(), OutputStream.nullOutputStream(), "generate-self-signed-certificate",
                "--keystore", keyStore.getPath(), "--keystore-password", "sm-store", "--keystore-type", "JKS", "--alias", "idp", "--subject-dn", "CN=localhost");
        certificate = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(KeyStore.getInstance(keyStore, "sm-store".toCharArray()).getCertificate("idp").getEncoded());
        return "-----BEGIN CERTIFICATE-----\n" + certificate + "\n-----END CERTIFICATE-----";
    }

    private static void deleteFixture(Statement st) throws Exception {
        // what the E-ZAK sign-in made: the companies' authority records and institutions, the representers
        String records = "select id from record where fk_fond = 61 and name in ('Sm Supplies', 'Sm Tools')";
        for (String table : new String[] {"record_field", "record_holding", "record_operation", "kataut_4"}) {
            st.executeUpdate("delete from " + table + " where record_id in (" + records + ")");
        }
        st.executeUpdate("delete from event where subject_id in (" + records + ")");
        st.executeUpdate("delete from record where id in (" + records + ")");
        String users = "select fk_uziv from instituce where ico in ('95000001', '95000002') union select fk_uziv from uziv_kontakty where hodnota in ('smz1@supplier.test', 'smz2@supplier.test')";
        st.executeUpdate("delete from uziv_vazby where fk_uziv in (" + users + ") or fk_uziv_cil in (" + users + ")");
        st.executeUpdate("delete from event where initiator_user_id in (" + users + ")");
        for (String table : new String[] {"dodavatele", "osoby", "vaz_uziv_pujc", "uziv_prefs", "uziv_adresy"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv in (" + users + ")");
        }
        st.executeUpdate("delete from uzivatele where id_uziv in (" + users + ")");
        st.executeUpdate("delete from instituce where ico in ('95000001', '95000002')");
        st.executeUpdate("delete from uziv_kontakty where hodnota in ('smz1@supplier.test', 'smz2@supplier.test', '+420601111111', '+420602222222')");
        if (supplierFondMade) {
            st.executeUpdate("delete from styly where id_styl = 61");
            st.executeUpdate("delete from def_fond where id_fond = 61 and nazev = 'Sm suppliers'");
        }
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 950");
        st.executeUpdate("delete from fulltext_soubory where id_fulltext in (950, 952)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (950, 951, 952)");
        st.executeUpdate("update def_pujc set id = " + (rootDepartmentRecord == null ? "null" : "'" + rootDepartmentRecord + "'") + " where id_pujc = 1 and id = '" + INSTITUTION_RECORD + "'");
        String registered = "(select id_uziv from uzivatele where username = 'sm23')";
        for (String table : new String[] {"uziv_prefs", "uziv_kontakty", "osoby", "vaz_uziv_pujc", "ctenari"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv in " + registered);
        }
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in " + registered);
        st.executeUpdate("delete from opac_log_akce where typ = 'registration' and predmet in (select id_uziv::text from uzivatele where username = 'sm23')");
        st.executeUpdate("delete from uzivatele where username = 'sm23'");
        st.executeUpdate("delete from user_record_collection where record_collection_id = '00000000-0000-4000-8000-000000000952'");
        st.executeUpdate("delete from record_collection where id = '00000000-0000-4000-8000-000000000952'");
        st.executeUpdate("delete from uziv_vazby where fk_uziv between 950 and 999");
        st.executeUpdate("delete from instituce where fk_uziv between 950 and 999");
        st.executeUpdate("delete from event where initiator_user_id between 950 and 999");
        for (String table : new String[] {"uziv_kontakty", "osoby", "def_uziv", "vaz_uziv_pujc", "ctenari", "uziv_prefs", "software"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv between 950 and 999");
        }
        st.executeUpdate("delete from uzivatele where id_uziv between 950 and 999");
        st.executeUpdate("delete from uziv_service_prop where user_id in (961, 3700) or user_id between 950 and 999");
        st.executeUpdate("delete from externi_zdroje where id_externi_zdroje = 972");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'SM1'");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 3700 or fk_uziv_cten between 950 and 999");
        st.executeUpdate("delete from osoby where fk_uziv = 3700");
        st.executeUpdate("delete from uzivatele where id_uziv = 3700");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    private static int mailCount(String address) throws Exception {
        int count = 0;
        for (MimeMessage message : smtp.getReceivedMessages()) {
            if (message.getAllRecipients()[0].toString().equals(address)) {
                count++;
            }
        }
        return count;
    }

    /** The decoded text of the mail to the address that comes after the given count of them. */
    private static String nextMailTo(String address, int before) throws Exception {
        for (int i = 0; i < 100 && mailCount(address) <= before; i++) {
            Thread.sleep(100);
        }
        String text = null;
        for (MimeMessage message : smtp.getReceivedMessages()) {
            if (message.getAllRecipients()[0].toString().equals(address)) {
                text = text(message);
            }
        }
        assertTrue(mailCount(address) > before, "no new mail to " + address);
        return text;
    }

    private static String text(Part part) throws Exception {
        if (part.getContent() instanceof Multipart multipart) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                text.append(text(multipart.getBodyPart(i)));
            }
            return text.toString();
        }
        return part.getContent() instanceof String text ? text : "";
    }

    private static String group(String pattern, String text) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }

    private void assertSignsIn(String username, String password, String name) throws Exception {
        HttpResponse<String> signedIn = program.send(RunningProgram.browser(), "POST", "/api/auth/internal", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
        assertEquals(200, signedIn.statusCode(), signedIn.body());
        assertTrue(signedIn.body().contains("\"text\":\"" + name + "\""), signedIn.body());
    }

    /** Asks for the second factor: answers the request key of the code mailed to the reader and the code. */
    private String[] upgradeByMailedCode(HttpClient browser, String username) throws Exception {
        int before = mailCount(username + "@reader.test");
        HttpResponse<String> dialog = program.send(browser, "POST", "/api/auth/multifactor/upgrade", null);
        assertEquals(200, dialog.statusCode(), dialog.body());
        assertTrue(dialog.body().contains("\"submitPath\":\"/api/auth/verificationcode/accept\""), dialog.body());
        return new String[] {group("\"requestKey\":\"([^\"]+)\"", dialog.body()), group("<strong>(\\d{6})</strong>", nextMailTo(username + "@reader.test", before))};
    }

    private HttpResponse<String> acceptCode(HttpClient browser, String requestKey, String code) throws Exception {
        return program.send(browser, "POST", "/api/auth/verificationcode/accept", "{\"requestKey\":\"" + requestKey + "\",\"sideChannelCode\":\"" + code + "\"}");
    }

    @Test
    void readersChangeTheirPasswordGivingTheOldOne() throws Exception {
        for (String[] reader : new String[][] {{"950", "sm1", "Sm One"}, {"951", "sm2", "Sm Two"}}) {
            HttpClient browser = program.signedIn(reader[1], "secret-" + reader[1]);
            // with the second factor on, a password change needs the sign-in confirmed by the mailed code
            String[] keyAndCode = upgradeByMailedCode(browser, reader[1]);
            assertEquals(200, acceptCode(browser, keyAndCode[0], keyAndCode[1]).statusCode());
            HttpResponse<String> changed = program.send(browser, "POST", "/api/users/password-change",
                    "{\"user\":%s,\"oldPassword\":\"secret-%s\",\"newPassword\":\"changed-%s\"}".formatted(reader[0], reader[1], reader[1]));
            assertEquals(200, changed.statusCode(), changed.body());
            assertTrue(changed.body().contains("Heslo bylo úspěšně změněno"), changed.body());
            assertSignsIn(reader[1], "changed-" + reader[1], reader[2]);
            assertEquals(400, program.send(RunningProgram.browser(), "POST", "/api/auth/internal", "{\"username\":\"" + reader[1] + "\",\"password\":\"secret-" + reader[1] + "\"}").statusCode());

            // an empty request answers the form to fill in, with its password editor
            HttpResponse<String> empty = program.send(browser, "POST", "/api/users/password-change", "{}");
            assertTrue(empty.statusCode() == 400 && empty.body().contains("newPassword"), empty.statusCode() + " " + empty.body());
            HttpResponse<String> wrongOld = program.send(browser, "POST", "/api/users/password-change",
                    "{\"user\":%s,\"oldPassword\":\"secret-%s\",\"newPassword\":\"again-%s\"}".formatted(reader[0], reader[1], reader[1]));
            assertEquals(400, wrongOld.statusCode(), wrongOld.body());
            assertTrue(wrongOld.body().contains("oldPassword"), wrongOld.body());
        }
    }

    /** sm32 (982) may not take the user name sm31 that sm31 (981) signs in by: it is refused, and sm31 still signs in by it. */
    @Test
    void aReaderCanNotTakeTheUserNameOfAnotherReader() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            for (String[] u : new String[][] {{"981", "sm31", "Thirtyone"}, {"982", "sm32", "Thirtytwo"}}) {
                st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (%s, 'Sm %s', '%s Sm', '%s', '%s', "
                        .formatted(u[0], u[2], u[2], u[1], new BCryptPasswordEncoder().encode("secret-" + u[1])) + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (%s, 'Sm', '%s')".formatted(u[0], u[2]));
                st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (%s, 1)".formatted(u[0]));
            }
        }
        HttpResponse<String> taken = program.send(program.signedIn("sm32", "secret-sm32"), "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":982,\"username\":\"sm31\"}");
        assertSignsIn("sm31", "secret-sm31", "Sm Thirtyone");
        assertTrue(taken.statusCode() != 200 && !taken.body().contains("\"savedObject\""), taken.statusCode() + " " + taken.body());
    }

    /** The password change's form, given back to a reader who filled nothing in, is titled and labelled by texts, not by their codes. */
    @Test
    void thePasswordChangeFormGivenBackToAReaderWhoFilledNothingInIsInTexts() throws Exception {
        HttpResponse<String> form = program.send(program.signedIn("sm16", "secret-sm16"), "POST", "/api/users/password-change", "{}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("{\"id\":\"passwordChange\",\"text\":\"Změna hesla\"") && form.body().contains("\"label\":\"Současné heslo\"")
                && form.body().contains("\"label\":\"Heslo\""), form.body());
    }

    @Test
    void readersResetAForgottenPasswordByTheLinkMailedToThem() throws Exception {
        for (String[] reader : new String[][] {{"953", "sm4", "Sm Four"}, {"954", "sm5", "Sm Five"}}) {
            int before = mailCount(reader[1] + "@reader.test");
            HttpResponse<String> mailed = program.send(RunningProgram.browser(), "POST", "/api/users/tokened-password-change-mail", "{\"email\":\"" + reader[1] + "@reader.test\"}");
            assertEquals(200, mailed.statusCode(), mailed.body());
            String mail = nextMailTo(reader[1] + "@reader.test", before);
            assertTrue(mail.contains(reader[1]), mail);
            // the link opens the recreation form, which posts the new password with the link's token
            String link = URLDecoder.decode(group("href=\"([^\"]+)\"", mail), StandardCharsets.UTF_8);
            // the link opens the page of the program that posts its action (the part after #! is the page's, the server sees the rest)
            String href = group("href=\"([^\"]+)\"", mail);
            assertEquals(200, program.send(RunningProgram.browser(), "GET", URI.create(href).getRawPath(), null).statusCode(), href);
            String path = group("path=(/api/users/password-recreation\\?token=[^&]+)", link);
            assertTrue(link.contains("\"user\":" + reader[0]), link);

            HttpResponse<String> otherUser = program.send(RunningProgram.browser(), "POST", path, "{\"user\":952,\"password\":\"reset-" + reader[1] + "\"}");
            assertEquals(403, otherUser.statusCode(), otherUser.body());
            HttpResponse<String> reset = program.send(RunningProgram.browser(), "POST", path, "{\"user\":" + reader[0] + ",\"password\":\"reset-" + reader[1] + "\"}");
            assertEquals(200, reset.statusCode(), reset.body());
            assertSignsIn(reader[1], "reset-" + reader[1], reader[2]);
        }

        HttpResponse<String> unknown = program.send(RunningProgram.browser(), "POST", "/api/users/tokened-password-change-mail", "{\"email\":\"nobody@reader.test\"}");
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    /** A reader asking in English for the link to reset his password gets the mail with the link in English. */
    @Test
    void aReaderAskingInEnglishForThePasswordResetLinkGetsTheMailInEnglish() throws Exception {
        int before = mailCount("sm22@reader.test");
        HttpResponse<String> mailed = program.send(RunningProgram.browser(), "POST", "/api/users/tokened-password-change-mail", "{\"email\":\"sm22@reader.test\"}", "Accept-Language", "en");
        assertEquals(200, mailed.statusCode(), mailed.body());
        String mail = nextMailTo("sm22@reader.test", before);
        assertTrue(mail.contains("reset the password of the account sm22.") && mail.contains("Set your new password at: <a href=") && !mail.contains("Nové heslo nastavíte"), mail);
    }

    /** A represented reader without an e-mail of his own is offered at his representer's e-mail, and the reset link goes there. */
    @Test
    void aReaderWithoutAnEmailResetsHisPasswordByTheLinkMailedToHisRepresenter() throws Exception {
        HttpResponse<String> offered = program.send(RunningProgram.browser(), "POST", "/api/users/tokened-password-change-mail", "{\"email\":\"sm17@reader.test\"}");
        assertTrue(offered.statusCode() == 400 && offered.body().contains("Sm Eighteen"), offered.statusCode() + " " + offered.body());
        int before = mailCount("sm17@reader.test");
        HttpResponse<String> mailed = program.send(RunningProgram.browser(), "POST", "/api/users/tokened-password-change-mail", "{\"email\":\"sm17@reader.test\",\"user\":967}");
        assertEquals(200, mailed.statusCode(), mailed.body());
        String link = URLDecoder.decode(group("href=\"([^\"]+)\"", nextMailTo("sm17@reader.test", before)), StandardCharsets.UTF_8);
        assertTrue(link.contains("\"user\":967"), link);
        String path = group("path=(/api/users/password-recreation\\?token=[^&]+)", link);
        assertEquals(200, program.send(RunningProgram.browser(), "POST", path, "{\"user\":967,\"password\":\"reset-sm18\"}").statusCode());
        assertSignsIn("sm18", "reset-sm18", "Sm Eighteen");
    }

    /** The form asking for the e-mail to send the password reset link to, given back without it, is whole and in texts, not by their codes. */
    @Test
    void thePasswordResetMailFormGivenBackWithoutTheEmailIsInTexts() throws Exception {
        HttpResponse<String> form = program.send(RunningProgram.browser(), "POST", "/api/users/tokened-password-change-mail", "{}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"text\":\"Odeslat e-mail\"") && form.body().contains("\"label\":\"Zadejte svou e-mailovou adresu\"")
                && form.body().contains("Odkaz bude funkční jen 20 minut.") && !form.body().contains("resetPassword.") && !form.body().contains("mail.EnterYourEmailAddress"), form.body());
    }

    /** The new-password form of the reset link, given back without the password, is titled by a text, not by its code. */
    @Test
    void thePasswordRecreationFormGivenBackWithoutThePasswordIsInTexts() throws Exception {
        HttpResponse<String> form = program.send(RunningProgram.browser(), "POST", "/api/users/password-recreation", "{}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("{\"id\":\"passwordRecreation\",\"text\":\"Zadejte nové heslo\"") && form.body().contains("\"label\":\"Heslo\""), form.body());
    }

    @Test
    void readersConfirmTheirSignInByTheCodeMailedToThem() throws Exception {
        for (String[] reader : new String[][] {{"955", "sm6"}, {"956", "sm7"}}) {
            HttpClient browser = program.signedIn(reader[1], "secret-" + reader[1]);
            HttpResponse<String> unconfirmed = program.send(browser, "POST", "/api/users/password-change",
                    "{\"user\":%s,\"oldPassword\":\"secret-%s\",\"newPassword\":\"changed-%s\"}".formatted(reader[0], reader[1], reader[1]));
            assertEquals(403, unconfirmed.statusCode(), unconfirmed.body());
            assertTrue(unconfirmed.body().contains("Authentication is insufficient"), unconfirmed.body());

            String[] keyAndCode = upgradeByMailedCode(browser, reader[1]);
            HttpResponse<String> wrong = acceptCode(browser, keyAndCode[0], keyAndCode[1].equals("000000") ? "111111" : "000000");
            assertTrue(wrong.body().contains("Kód je neplatný"), wrong.body());
            HttpResponse<String> accepted = acceptCode(browser, keyAndCode[0], keyAndCode[1]);
            assertEquals(200, accepted.statusCode(), accepted.body());
            assertTrue(accepted.body().contains("RedirectionResponse"), accepted.body());
        }
        // the confirmations are the readers' sign-ins by the side channel
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet logins = st.executeQuery("select count(*) from event where code = 'user-login' and initiator_user_id in (955, 956) and data::text like '%SideChannelSuccessAuthentication%'")) {
            logins.next();
            assertEquals(2, logins.getInt(1));
        }
    }

    /** sm29 (979) signed in can not confirm his sign-in by the code mailed to sm28 (978) with its request key; sm28 can. */
    @Test
    void aReaderCanNotConfirmHisSignInByTheCodeMailedToAnotherReader() throws Exception {
        String[] keyAndCode = upgradeByMailedCode(program.signedIn("sm28", "secret-sm28"), "sm28");
        HttpClient other = program.signedIn("sm29", "secret-sm29");
        HttpResponse<String> refused = acceptCode(other, keyAndCode[0], keyAndCode[1]);
        assertTrue(refused.body().contains("Kód je neplatný"), refused.statusCode() + " " + refused.body());
        HttpResponse<String> unconfirmed = program.send(other, "POST", "/api/users/password-change", "{\"user\":979,\"oldPassword\":\"secret-sm29\",\"newPassword\":\"changed-sm29\"}");
        assertEquals(403, unconfirmed.statusCode(), unconfirmed.body());
    }

    /** A reader whose language is English asking to confirm his sign-in gets the mail with the code in English, as its subject is. */
    @Test
    void aReaderWhoseLanguageIsEnglishGetsTheMailWithHisSignInCodeInEnglish() throws Exception {
        HttpClient browser = program.signedIn("sm22", "secret-sm22");
        int before = mailCount("sm22@reader.test");
        assertEquals(200, program.send(browser, "POST", "/api/auth/multifactor/upgrade", null).statusCode());
        String mail = nextMailTo("sm22@reader.test", before);
        assertTrue(mail.contains("Confirm your sign-in with the code: <strong>") && !mail.contains("přihlášení potvrdíte"), mail);
    }

    /** A reader whose language is English borrowing an e-book of an outside provider gets the mail with its link in English, as its subject is. */
    @Test
    void aReaderWhoseLanguageIsEnglishBorrowingAnEBookGetsTheMailWithItsLinkInEnglish() throws Exception {
        int before = mailCount("sm22@reader.test");
        HttpResponse<String> lent = program.send(program.signedIn("sm22", "secret-sm22"), "POST", "/api/loan-items/request/externalLendingRequest", "{\"externalLoanRecordId\":972,\"requester\":972}");
        assertEquals(200, lent.statusCode(), lent.body());
        String mail = nextMailTo("sm22@reader.test", before);
        assertTrue(mail.contains("Hello Sm Twentytwo,") && mail.contains("the title <b>Sm e-book</b> is lent to you. Open it with the link:") && !mail.contains("vypůjčen"), mail);
    }

    /** A visitor registering himself where the readers' language is English (the default of the LOCALE preference) gets the registration mail in English, as its subject is. */
    @Test
    void aVisitorRegisteringHimselfWhereTheReadersLanguageIsEnglishGetsTheRegistrationMailInEnglish() throws Exception {
        HttpClient librarian = program.signedIn("sm3", "secret-sm3");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("update uziv_prefs_keys set defval = 'en' where id_key = 1");
            assertEquals(200, program.send(librarian, "GET", "/api/cache/invalidate-all", null).statusCode());
            HttpResponse<String> registered = program.send(RunningProgram.browser(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Sm\",\"lastName\":\"Twentythree\","
                    + "\"username\":\"sm23\",\"newPassword\":\"secret-sm23\",\"active\":true,\"readableDepartments\":[1],\"emails\":[{\"value\":\"sm23@reader.test\",\"source\":0}],"
                    + "\"readerAccounts\":[{\"readerCategory\":\"SM1\",\"barCode\":\"SM0023\"}]}");
            assertTrue(registered.body().contains("\"savedObject\""), registered.body());
            String mail = nextMailTo("sm23@reader.test", 0);
            assertTrue(mail.contains("thank you for registering at the library. You sign in as sm23.") && !mail.contains("děkujeme"), mail);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("update uziv_prefs_keys set defval = null where id_key = 1");
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /** A librarian mailing his record collection in English (the request's language, as the subject is) sends its mail in English. */
    @Test
    void aLibrarianMailingHisRecordCollectionInEnglishSendsTheMailInEnglish() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record_collection (id, name, department_id, order_number, record_collection_category_id, creation_event_id) values "
                    + "('00000000-0000-4000-8000-000000000952', 'Sm reading', 1, 952, '00000000-0000-4000-8000-000000000003', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into user_record_collection (user_id, id, record_collection_id) values (952, '00000000-0000-4000-8000-000000000952', '00000000-0000-4000-8000-000000000952')");
        }
        int before = mailCount("sm-friend@reader.test");
        HttpResponse<String> sent = program.send(program.signedIn("sm3", "secret-sm3"), "POST", "/api/record-collections/mail",
                "{\"recordCollection\":\"00000000-0000-4000-8000-000000000952\",\"recipientEmail\":\"sm-friend@reader.test\",\"template\":\"html/record-collection-mail.vtl\"}", "Accept-Language", "en");
        assertEquals(200, sent.statusCode(), sent.body());
        String mail = nextMailTo("sm-friend@reader.test", before);
        assertTrue(mail.contains("Hello,") && mail.contains("we send you the records of the list <b>Sm reading</b>:") && !mail.contains("posíláme Vám"), mail);
    }

    /** sm17 (966) signs in acting for sm18 (967), the one reader he represents, confirms it by the code mailed to him, and returns to his own account. */
    @Test
    void aRepresenterWhoConfirmedHisSignInByTheMailedCodeReturnsToHisOwnAccount() throws Exception {
        HttpClient browser = program.signedIn("sm17", "secret-sm17");
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"activeUser\":{\"id\":967"));
        String[] keyAndCode = upgradeByMailedCode(browser, "sm17");
        assertEquals(200, acceptCode(browser, keyAndCode[0], keyAndCode[1]).statusCode());
        HttpResponse<String> back = program.send(browser, "GET", "/logout/impersonate", null);
        assertEquals(200, back.statusCode(), back.body());
        String current = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":966"), current);
    }

    /** sm20 (970) acting for sm21 (971) is still shown signed in as himself once the sign-in is confirmed by the code mailed to sm21 (the way back the menu offers). */
    @Test
    void aRepresenterWhoConfirmedHisSignInByTheMailedCodeIsStillShownSignedInAsHimself() throws Exception {
        HttpClient browser = program.signedIn("sm20", "secret-sm20");
        String[] keyAndCode = upgradeByMailedCode(browser, "sm21");
        assertEquals(200, acceptCode(browser, keyAndCode[0], keyAndCode[1]).statusCode());
        String current = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":971") && current.contains("\"authenticatedUser\":{\"id\":970"), current);
    }

    /** sm24 (974) acting for sm25 (975) confirms his sign-in by the code mailed to sm25, gives sm25 a first name, and may still change sm25's password without confirming again. */
    @Test
    void aRepresenterWhoConfirmedHisSignInAndEditedTheReaderHeActsForNeedNotConfirmItAgain() throws Exception {
        HttpClient browser = program.signedIn("sm24", "secret-sm24");
        String[] keyAndCode = upgradeByMailedCode(browser, "sm25");
        assertEquals(200, acceptCode(browser, keyAndCode[0], keyAndCode[1]).statusCode());
        HttpResponse<String> edited = program.send(browser, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":975,\"firstName\":\"Smm\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        HttpResponse<String> changed = program.send(browser, "POST", "/api/users/password-change", "{\"user\":975,\"oldPassword\":\"secret-sm25\",\"newPassword\":\"changed-sm25\"}");
        assertEquals(200, changed.statusCode(), changed.body());
        String current = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":975") && current.contains("\"authenticatedUser\":{\"id\":974"), current);
    }

    /** sm26 (976) acting for sm27 (977) gives sm27 a first name without having confirmed his sign-in, and must still confirm it to change sm27's password. */
    @Test
    void aRepresenterWhoEditedTheReaderHeActsForWithoutConfirmingHisSignInMustStillConfirmIt() throws Exception {
        HttpClient browser = program.signedIn("sm26", "secret-sm26");
        HttpResponse<String> edited = program.send(browser, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":977,\"firstName\":\"Smm\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        HttpResponse<String> unconfirmed = program.send(browser, "POST", "/api/users/password-change", "{\"user\":977,\"oldPassword\":\"secret-sm27\",\"newPassword\":\"changed-sm27\"}");
        assertEquals(403, unconfirmed.statusCode(), unconfirmed.body());
        assertTrue(unconfirmed.body().contains("Authentication is insufficient"), unconfirmed.body());
    }

    /** The administrator su (980) gives himself a first name and may still open the note of the directory for administrators only (952). */
    @Test
    void anAdministratorWhoEditedHisOwnNameMayStillOpenAFileForAdministratorsOnly() throws Exception {
        HttpClient su = program.signedIn("su", "secret-su");
        assertEquals("Sm secret", program.send(su, "GET", "/files/952", null).body());
        HttpResponse<String> edited = program.send(su, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":980,\"firstName\":\"Smm\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        HttpResponse<String> note = program.send(su, "GET", "/files/952", null);
        assertEquals(200, note.statusCode(), note.body());
        assertEquals("Sm secret", note.body());
    }

    @Test
    void readersWithoutCredentialsIdentifyThemselvesAtTheFirstLoginAndSetThem() throws Exception {
        for (String[] reader : new String[][] {{"957", "sm8", "Eight"}, {"958", "sm9", "Nine"}}) {
            HttpClient browser = RunningProgram.browser();
            HttpResponse<String> wrongName = program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"" + reader[1] + "@reader.test\",\"lastName\":\"Other\"}");
            assertEquals(404, wrongName.statusCode(), wrongName.body());
            HttpResponse<String> identified = program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"" + reader[1] + "@reader.test\",\"lastName\":\"" + reader[2] + "\"}");
            assertEquals(200, identified.statusCode(), identified.body());
            HttpResponse<String> username = program.send(browser, "POST", "/api/users/credentials-registration/username", "{\"user\":" + reader[0] + ",\"username\":\"" + reader[1] + "\"}");
            assertEquals(200, username.statusCode(), username.body());
            HttpResponse<String> password = program.send(browser, "POST", "/api/users/credentials-registration/password", "{\"user\":" + reader[0] + ",\"password\":\"first-" + reader[1] + "\"}");
            assertEquals(200, password.statusCode(), password.body());
            assertSignsIn(reader[1], "first-" + reader[1], "Sm " + reader[2]);
        }
    }

    /** Two readers of one family share an e-mail: each identifies himself at the first login by it and his own last name. */
    @Test
    void readersSharingAnEmailIdentifyThemselvesAtTheFirstLoginByTheirLastNames() throws Exception {
        for (String[] reader : new String[][] {{"968", "Nineteenová"}, {"969", "Nineteen"}}) {
            HttpClient browser = RunningProgram.browser();
            HttpResponse<String> identified = program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"sm19@family.test\",\"lastName\":\"" + reader[1] + "\"}");
            assertEquals(200, identified.statusCode(), identified.body());
            String current = program.send(browser, "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"activeUser\":{\"id\":" + reader[0]), current);
        }
    }

    /** The first login answers an unknown reader, and the saving of the user name, in texts, not by their codes. */
    @Test
    void theFirstLoginAnswersAnUnknownReaderAndTheSavedUserNameInTexts() throws Exception {
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> unknown = program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"sm15@reader.test\",\"lastName\":\"Other\"}");
        assertTrue(unknown.statusCode() == 404 && unknown.body().contains("Čtenář s těmito údaji v knihovně není"), unknown.body());
        assertEquals(200, program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"sm15@reader.test\",\"lastName\":\"Fifteen\"}").statusCode());
        HttpResponse<String> saved = program.send(browser, "POST", "/api/users/credentials-registration/username", "{\"user\":964,\"username\":\"sm15\"}");
        assertTrue(saved.statusCode() == 200 && saved.body().contains("\"text\":\"Uloženo\""), saved.body());
    }

    /** The first login's form, given back to a reader who filled nothing in, is titled and labelled by texts, not by their codes. */
    @Test
    void theFirstLoginFormGivenBackToAReaderWhoFilledNothingInIsInTexts() throws Exception {
        HttpResponse<String> form = program.send(RunningProgram.browser(), "POST", "/api/users/credentials-registration/first-login", "{}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"text\":\"První přihlášení\"") && form.body().contains("\"label\":\"E-mail\"")
                && form.body().contains("\"label\":\"Příjmení\"") && !form.body().contains("registrace."), form.body());
    }

    /** The check of the user name a reader chooses at the first login tells in words that another user has it, not by its text code. */
    @Test
    void theFirstLoginsCheckOfAUserNameTellsInWordsThatItIsTaken() throws Exception {
        String taken = program.send(RunningProgram.browser(), "POST", "/api/users/credentials-registration/validation/username", "{\"fieldName\":\"username\",\"value\":\"sm2\",\"staticParams\":{}}").body();
        assertTrue(taken.contains("\"valid\":false") && taken.contains("\"message\":\"Hodnota sm2 je již použita\""), taken);
    }

    /** After the first login the page offers the reader to create his user name, then his password: the dialogs are titled and labelled by texts, not by their codes. */
    @Test
    void aReaderAfterTheFirstLoginIsOfferedToCreateHisUserNameAndPasswordInTexts() throws Exception {
        HttpClient browser = RunningProgram.browser();
        assertEquals(200, program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"sm14@reader.test\",\"lastName\":\"Fourteen\"}").statusCode());
        String page = program.send(browser, "GET", "/api/current-page-data", null).body();
        assertTrue(page.contains("{\"id\":\"usernameCreation\",\"text\":\"Vytvořte si uživatelské jméno\"") && page.contains("\"label\":\"Uživatelské jméno\""), page);
        assertEquals(200, program.send(browser, "POST", "/api/users/credentials-registration/username", "{\"user\":963,\"username\":\"sm14\"}").statusCode());
        page = program.send(browser, "GET", "/api/current-page-data", null).body();
        assertTrue(page.contains("{\"id\":\"passwordCreation\",\"text\":\"Vytvořte si heslo\"") && page.contains("\"label\":\"Heslo\""), page);
    }

    /** A sign-in by bar code and year of birth (BC-BirthYear) of a reader whose date of birth is not recorded is refused in words, not by the text's code. */
    @Test
    void aSignInByBarCodeAndYearOfBirthOfAReaderWithoutHisBirthDateIsRefusedInWords() throws Exception {
        HttpResponse<String> refused = program.send(RunningProgram.browser(), "POST", "/api/auth/internal", "{\"username\":\"SM0960\",\"password\":\"1990\"}");
        assertTrue(refused.body().contains("Čtenář nemá uvedený rok narození") && !refused.body().contains("login."), refused.statusCode() + " " + refused.body());
    }

    @Test
    void mojeIdAndBankIdSignInAndPairingAreRefusedWithoutTheirLicensedModules() throws Exception {
        HttpClient browser = RunningProgram.browser();
        for (String[] provider : new String[][] {{"mojeid", "MojeID"}, {"bankid", "BankID"}}) {
            HttpResponse<String> signIn = program.send(browser, "GET", "/login/oauth/code/" + provider[0] + "?redirect=/", null);
            assertEquals(403, signIn.statusCode(), signIn.body());
            assertTrue(signIn.body().contains("Feature " + provider[1] + " auth is not enabled"), signIn.body());
        }
        HttpResponse<String> notify = program.send(browser, "POST", "/auth/bankid/notify?notification_token=a.b.c", null);
        assertEquals(403, notify.statusCode(), notify.body());

        // pairing needs a sign-in by an outside provider beside the reader's own
        HttpClient reader = program.signedIn("sm3", "secret-sm3");
        assertEquals(403, program.send(reader, "POST", "/api/auth/pair-with-current-auth/mojeid", null).statusCode());
        assertEquals(401, program.send(RunningProgram.browser(), "POST", "/api/auth/pair-with-current-auth/bankid", null).statusCode());
    }

    /** /api/mojeid without the licence: no sector identifier although the setting enables MojeID; unlinking a MojeID reader (3700) refused. */
    @Test
    void mojeIdApiAnswersNoSectorIdentifierAndRefusesUnlinkingWithoutTheLicence() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values (3700, 'Sm Moje', 'Moje Sm', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3700, 'Sm', 'Moje')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (3700, 1)");
            st.executeUpdate("insert into uziv_service_prop (user_id, service, prop_name, prop_value) values (3700, 'mojeid', 'id', 'sm-mojeid-3700')");
        }
        assertEquals("[]", program.send(RunningProgram.browser(), "GET", "/api/mojeid/sector-identifier", null).body());
        // the librarian sm3 confirms his sign-in by the mailed code (second factor on), as editing a user needs
        HttpClient librarian = program.signedIn("sm3", "secret-sm3");
        int before = mailCount("sm3@library.test");
        String dialog = program.send(librarian, "POST", "/api/auth/multifactor/upgrade", null).body();
        assertEquals(200, acceptCode(librarian, group("\"requestKey\":\"([^\"]+)\"", dialog), group("<strong>(\\d{6})</strong>", nextMailTo("sm3@library.test", before))).statusCode());
        HttpResponse<String> unlink = program.send(librarian, "POST", "/api/mojeid/delete-link", "{\"user\":3700}");
        assertEquals(403, unlink.statusCode(), unlink.body());
        assertTrue(unlink.body().contains("dont have licence for lending"), unlink.body());
    }

    /** MojeID's sign-in finds its reader by the OpenID 2.0 identity he had (osoby.openid), BankID's by his BankID identity (a user service property). */
    @Test
    void mojeIdAndBankIdSignInFindTheReaderByHisIdentityThere() throws Exception {
        HttpClient librarian = program.signedIn("sm13", "secret-sm13");
        int before = mailCount("sm13@library.test");
        String dialog = program.send(librarian, "POST", "/api/auth/multifactor/upgrade", null).body();
        assertEquals(200, acceptCode(librarian, group("\"requestKey\":\"([^\"]+)\"", dialog), group("<strong>(\\d{6})</strong>", nextMailTo("sm13@library.test", before))).statusCode());

        String byOpenId = program.send(librarian, "GET", "/api/search?type=user-search&kind=user&openid=" + URLEncoder.encode("https://sm10.mojeid.cz/#sm10", StandardCharsets.UTF_8), null).body();
        assertTrue(byOpenId.contains("\"text\":\"Sm Ten\"") && !byOpenId.contains("\"text\":\"Sm Eleven\""), byOpenId);
        String byBankId = program.send(librarian, "GET", "/api/search?type=user-search&kind=user&userServiceProp="
                + URLEncoder.encode("{\"service\":\"bankid\",\"name\":\"id\",\"value\":\"sm-bankid-961\",\"validityChecked\":false}", StandardCharsets.UTF_8), null).body();
        assertTrue(byBankId.contains("\"text\":\"Sm Eleven\"") && !byBankId.contains("\"text\":\"Sm Ten\""), byBankId);
    }

    @Test
    void googleSignInSendsTheBrowserToGoogleWithTheReturnAddress() throws Exception {
        HttpResponse<String> signIn = program.send(RunningProgram.browser(), "GET", "/login/oauth/code/google?redirect=/", null);
        assertEquals(302, signIn.statusCode(), signIn.body());
        String location = URLDecoder.decode(signIn.headers().firstValue("Location").orElseThrow(), StandardCharsets.UTF_8);
        assertTrue(location.startsWith("https://accounts.google.com/") && location.contains("client_id=sm-google-client")
                && location.contains("/login/oauth2/code/google"), location);
        assertEquals(403, program.send(RunningProgram.browser(), "GET", "/login/oauth/code/facebook?redirect=/", null).statusCode());
    }

    @Test
    void samlIdentityProviderMetadataNamesTheInstitutionWithItsLogoAndTheTechnicalContact() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> metadata = program.send(client, "GET", "/auth/saml2-idp", null, "Accept", "application/xml");
        assertEquals(200, metadata.statusCode(), metadata.body());
        for (String part : new String[] {"<shibmd:Scope regexp=\"false\">sm.test</shibmd:Scope>", "<md:OrganizationName xml:lang=\"cs\">Sm Library</md:OrganizationName>",
                "<md:OrganizationURL xml:lang=\"en\">https://library.sm.test</md:OrganizationURL>", "<md:SurName>Three</md:SurName>",
                "<md:EmailAddress>mailto:sm3@library.test</md:EmailAddress>", "<mdui:Logo height=\"40\" width=\"80\">", "/auth/saml2-idp/redirect-binding-sso\"",
                "<ds:X509Certificate>" + certificate + "</ds:X509Certificate>"}) {
            assertTrue(metadata.body().contains(part), part + " in " + metadata.body());
        }

        // the logo at the address the metadata gives, on this server
        String logoPath = group("<mdui:Logo [^>]*>http://[^/]+(/[^<]+)</mdui:Logo>", metadata.body());
        URI logoUri = URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + logoPath);
        HttpResponse<byte[]> logo = client.send(HttpRequest.newBuilder(logoUri).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, logo.statusCode());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(logo.body()));
        assertEquals(80, image.getWidth());
        assertEquals(40, image.getHeight());

        // a sign-in request of a service comes with its SAML request
        assertEquals(400, program.send(client, "GET", "/auth/saml2-idp/redirect-binding-sso", null).statusCode());
    }

    /** No SAML2 service provider is set up here (auth.saml2.sp.enabled as the start rows give it): its sign-in addresses offer no sign-in, no error. */
    @Test
    void samlSignInWhereNoServiceProviderIsSetUpSignsNobodyInWithoutAnError() throws Exception {
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> start = program.send(browser, "GET", "/saml2/authenticate/portaro", null);
        assertTrue(start.statusCode() != 500 && !start.body().contains("auth.saml2.sp.enabled"), start.statusCode() + " " + start.body());
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }

    @Test
    void suppliersSignInByEzakAndActForTheirCompany() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        for (EzakStandIn.Account account : EZAK_ACCOUNTS) {
            HttpClient browser = RunningProgram.browser();
            HttpResponse<String> toEzak = program.send(browser, "GET", "/login/ezak/login?redirect=/api/auth/current", null);
            assertEquals(302, toEzak.statusCode(), toEzak.body());
            String ezakLogin = toEzak.headers().firstValue("Location").orElseThrow();
            assertTrue(ezakLogin.startsWith("http://localhost:" + ezak.port() + "/idp?clienturl="), ezakLogin);
            String clientUrl = URLDecoder.decode(group("clienturl=([^&]+)", ezakLogin), StandardCharsets.UTF_8);
            HttpResponse<String> loggedIn = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ezak.port() + "/idp"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("username=" + account.username() + "&password=" + account.password()
                            + "&clienturl=" + java.net.URLEncoder.encode(clientUrl, StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(302, loggedIn.statusCode(), loggedIn.body());
            URI back = URI.create(loggedIn.headers().firstValue("Location").orElseThrow());

            HttpResponse<String> signedIn = browser.send(HttpRequest.newBuilder(back).header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(302, signedIn.statusCode(), signedIn.body());
            assertTrue(signedIn.headers().firstValue("Location").orElseThrow().endsWith("/api/auth/current"));
            String current = program.send(browser, "GET", "/api/auth/current", null).body();
            // the representer signed in, acting for his company (a supplier)
            assertTrue(current.contains("\"text\":\"" + account.companyName() + "\"") && current.contains("ROLE_SUPPLIER")
                    && current.contains("\"authenticatedUser\":{") && current.contains(account.surname()), current);

            // the one-use token does not sign in twice
            HttpResponse<String> again = RunningProgram.browser().send(HttpRequest.newBuilder(back).header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(again.body().contains("Unknown or used token"), again.body());
        }
        // the companies are authority records of the supplier fond, linked with their institutions
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet suppliers = st.executeQuery("select i.ico, r.name from instituce i join uzivatele u on u.id_uziv = i.fk_uziv join record r on r.id = u.record_id "
                     + "where r.fk_fond = 61 and i.ico in ('95000001', '95000002') order by i.ico")) {
            assertTrue(suppliers.next());
            assertEquals("Sm Supplies", suppliers.getString(2));
            assertTrue(suppliers.next());
            assertEquals("Sm Tools", suppliers.getString(2));
        }
    }

    /** A browser signed in by E-ZAK as the account's representer: the program's redirect to E-ZAK, its login form, and its return with the token. */
    private HttpClient ezakSignedIn(EzakStandIn.Account account) throws Exception {
        HttpClient browser = RunningProgram.browser();
        String ezakLogin = program.send(browser, "GET", "/login/ezak/login?redirect=/api/auth/current", null).headers().firstValue("Location").orElseThrow();
        String clientUrl = URLDecoder.decode(group("clienturl=([^&]+)", ezakLogin), StandardCharsets.UTF_8);
        HttpResponse<String> loggedIn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + ezak.port() + "/idp"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + account.username() + "&password=" + account.password()
                        + "&clienturl=" + URLEncoder.encode(clientUrl, StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
        URI back = URI.create(loggedIn.headers().firstValue("Location").orElseThrow());
        assertEquals(302, browser.send(HttpRequest.newBuilder(back).header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        return browser;
    }

    /** A supplier signing in by E-ZAK again (another day) finds his company as it was kept at his first sign-in and acts for it again; no second company is made. */
    @Test
    void aSupplierSigningInByEzakAgainActsForTheCompanyKeptAtHisFirstSignIn() throws Exception {
        EzakStandIn.Account account = EZAK_ACCOUNTS.get(0);
        for (int signIn = 1; signIn <= 2; signIn++) {
            String current = program.send(ezakSignedIn(account), "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"text\":\"" + account.companyName() + "\"") && current.contains("ROLE_SUPPLIER"), signIn + ": " + current);
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet companies = st.executeQuery("select count(*) from instituce where ico = '95000001'")) {
            companies.next();
            assertEquals(1, companies.getInt(1));
        }
    }

    /** A librarian (990) linked with BankID and MojeID unlinks his own BankID: its identity and refresh token are gone, his other properties stay. */
    @Test
    void aLibrarianWhoUnlinksHisBankIdIsNoLongerLinkedWithItAndKeepsHisOtherLinks() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (990, 'Sm Thirty', 'Thirty Sm', 'sm30', '%s', "
                    .formatted(new BCryptPasswordEncoder().encode("secret-sm30")) + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (990, 'Sm', 'Thirty')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (990, 'sm30@library.test', '2', 1)");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (990, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (990, 1)");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (990, 1)");
            st.executeUpdate("insert into uziv_service_prop (user_id, service, prop_name, prop_value) values (990, 'bankid', 'id', 'sm-bankid-990'), "
                    + "(990, 'bankid', 'refreshToken', 'sm-token-990'), (990, 'mojeid', 'id', 'sm-mojeid-990')");
        }
        HttpClient librarian = program.signedIn("sm30", "secret-sm30");
        int before = mailCount("sm30@library.test");
        String dialog = program.send(librarian, "POST", "/api/auth/multifactor/upgrade", null).body();
        assertEquals(200, acceptCode(librarian, group("\"requestKey\":\"([^\"]+)\"", dialog), group("<strong>(\\d{6})</strong>", nextMailTo("sm30@library.test", before))).statusCode());
        HttpResponse<String> unlinked = program.send(librarian, "POST", "/api/bankid/delete-link", "{\"user\":990}");
        assertEquals(200, unlinked.statusCode(), unlinked.body());
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
             ResultSet properties = st.executeQuery("select string_agg(service || '/' || prop_name, ',' order by service, prop_name) from uziv_service_prop where user_id = 990")) {
            properties.next();
            assertEquals("mojeid/id", properties.getString(1));
        }
    }

    /** A librarian (993) without the lending licence is refused the unlinking of a reader's (991) BankID: the reader stays linked, and the program shows him so. */
    @Test
    void aReaderWhoseBankIdUnlinkingIsRefusedIsStillShownLinkedWithIt() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (993, 'Sm Ninetythree', 'Ninetythree Sm', 'sm93', '%s', "
                    .formatted(new BCryptPasswordEncoder().encode("secret-sm93")) + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(991, 'Sm Ninetyone', 'Ninetyone Sm', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni, zdroj_jmena) values (993, 'Sm', 'Ninetythree', null), (991, 'Sm', 'Ninetyone', 8)");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (993, 'sm93@library.test', '2', 1)");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (993, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (993, 1)");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (993, 1), (991, 1)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (991, 'SM1', 1, current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into uziv_service_prop (user_id, service, prop_name, prop_value) values (991, 'bankid', 'id', 'sm-bankid-991')");
        }
        HttpClient librarian = program.signedIn("sm93", "secret-sm93");
        int before = mailCount("sm93@library.test");
        String dialog = program.send(librarian, "POST", "/api/auth/multifactor/upgrade", null).body();
        assertEquals(200, acceptCode(librarian, group("\"requestKey\":\"([^\"]+)\"", dialog), group("<strong>(\\d{6})</strong>", nextMailTo("sm93@library.test", before))).statusCode());
        HttpResponse<String> refused = program.send(librarian, "POST", "/api/bankid/delete-link", "{\"user\":991}");
        assertTrue(refused.statusCode() == 403 && refused.body().contains("dont have licence for lending"), refused.body());
        String shown = program.send(librarian, "GET", "/api/users/991", null).body();
        assertTrue(shown.contains("\"service\":\"bankid\",\"name\":\"id\",\"value\":\"sm-bankid-991\"") && shown.contains("\"nameSource\":{\"id\":8"), shown);
    }

    /** An API client's token asked for without a scope (POST /oauth/token, client credentials) signs its bearer in with his roles and no scope. */
    @Test
    void aTokenAskedForWithoutAScopeSignsItsBearerInWithoutAnyScope() throws Exception {
        HttpResponse<String> granted = program.send(HttpClient.newHttpClient(), "POST", "/oauth/token?grant_type=client_credentials", null,
                "Authorization", RunningProgram.basicAuthorization("sm16", "secret-sm16"));
        assertEquals(200, granted.statusCode(), granted.body());
        String token = group("\"access_token\":\"([^\"]+)\"", granted.body());
        String current = program.send(HttpClient.newHttpClient(), "GET", "/api/auth/current", null, "Authorization", "Bearer " + token).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":965") && !current.contains("SCOPE_"), current);
    }

    /** A software user (996, an outside application signed in by its password) opens the form of his settings: its one field, his name, is labelled in words. */
    @Test
    void aSoftwareUsersSettingsFormLabelsHisNameInWords() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (996, 'Sm robot', 'Sm robot', 'smrobot', '%s', "
                    .formatted(new BCryptPasswordEncoder().encode("secret-smrobot")) + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into software (fk_uziv, nazev, web_crawler) values (996, 'Sm robot', false)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (996, 1)");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (996, 'smrobot@reader.test', '2', 1)");
        }
        HttpClient robot = program.signedIn("smrobot", "secret-smrobot");
        String[] code = upgradeByMailedCode(robot, "smrobot");
        assertEquals(200, acceptCode(robot, code[0], code[1]).statusCode());
        String form = program.send(robot, "GET", "/api/users/996/form", null).body();
        assertTrue(form.contains("{\"label\":\"Název\",\"fieldName\":\"name\""), form);
    }

    /** The administrator su browsing in English opens the loan search form: its lent-from and lent-to dates are labelled in English. */
    @Test
    void theLoanSearchFormOfALibrarianBrowsingInEnglishLabelsItsDatesInEnglish() throws Exception {
        String forms = program.send(program.signedIn("su", "secret-su"), "GET", "/api/forms?type=loan-search&kind=loan", null, "Accept-Language", "en").body();
        assertTrue(forms.contains("\"label\":\"Date from\",\"fieldName\":\"lendFromDate\"") && forms.contains("\"label\":\"Date to\",\"fieldName\":\"lendToDate\""), forms);
    }

    /** The administrator su browsing in English opens the user search form: its user type field is labelled in English. */
    @Test
    void theUserSearchFormOfALibrarianBrowsingInEnglishLabelsTheUserTypeInEnglish() throws Exception {
        String forms = program.send(program.signedIn("su", "secret-su"), "GET", "/api/forms?type=user-search&kind=user", null, "Accept-Language", "en").body();
        assertTrue(forms.contains("\"label\":\"User type\",\"fieldName\":\"userType\""), forms);
    }

    /** sm86 (986) changes his password; an API client (sm16) asking for sm86's token by the old one (the password grant) is refused as a wrong grant, not as a wrong client, and gets it by the new one. */
    @Test
    void aTokenAskedForByAReadersOldPasswordAfterHisChangeIsRefusedAsAWrongGrant() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (986, 'Sm Eightysix', 'Eightysix Sm', 'sm86', '%s', "
                    .formatted(new BCryptPasswordEncoder().encode("secret-sm86")) + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (986, 'Sm', 'Eightysix')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (986, 'sm86@reader.test', '2', 1)");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (986, 1)");
        }
        HttpClient browser = program.signedIn("sm86", "secret-sm86");
        String[] keyAndCode = upgradeByMailedCode(browser, "sm86");
        assertEquals(200, acceptCode(browser, keyAndCode[0], keyAndCode[1]).statusCode());
        assertEquals(200, program.send(browser, "POST", "/api/users/password-change", "{\"user\":986,\"oldPassword\":\"secret-sm86\",\"newPassword\":\"changed-sm86\"}").statusCode());
        HttpResponse<String> old = program.send(HttpClient.newHttpClient(), "POST", "/oauth/token?grant_type=password&username=sm86&password=secret-sm86", null,
                "Authorization", RunningProgram.basicAuthorization("sm16", "secret-sm16"));
        assertTrue(old.statusCode() == 400 && old.body().startsWith("{\"error\":\"invalid_grant\""), old.statusCode() + " " + old.body());
        HttpResponse<String> granted = program.send(HttpClient.newHttpClient(), "POST", "/oauth/token?grant_type=password&username=sm86&password=changed-sm86", null,
                "Authorization", RunningProgram.basicAuthorization("sm16", "secret-sm16"));
        String current = program.send(HttpClient.newHttpClient(), "GET", "/api/auth/current", null, "Authorization", "Bearer " + group("\"access_token\":\"([^\"]+)\"", granted.body())).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":986"), current);
    }
    /** sm83 (983) signs in by his password from a client that sends it as HTTP Basic too (a sign-in of that request only): his session is signed in by the password alone, and a password change still needs the mailed code. */
    @Test
    void aReaderSigningInByHisPasswordInARequestAlsoSignedInByHttpBasicMustStillConfirmHisSignIn() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (983, 'Sm Eightythree', 'Eightythree Sm', 'sm83', '%s', "
                    .formatted(new BCryptPasswordEncoder().encode("secret-sm83")) + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (983, 'Sm', 'Eightythree')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (983, 1)");
        }
        HttpClient browser = RunningProgram.browser();
        assertEquals(200, program.send(browser, "POST", "/api/auth/internal", "{\"username\":\"sm83\",\"password\":\"secret-sm83\"}",
                "Authorization", RunningProgram.basicAuthorization("sm83", "secret-sm83")).statusCode());
        HttpResponse<String> unconfirmed = program.send(browser, "POST", "/api/users/password-change", "{\"user\":983,\"oldPassword\":\"secret-sm83\",\"newPassword\":\"changed-sm83\"}");
        assertEquals(403, unconfirmed.statusCode(), unconfirmed.body());
        assertTrue(unconfirmed.body().contains("Authentication is insufficient"), unconfirmed.body());
    }

    /** An API client (sm88, 988) asking for a token of the scopes read and write with two spaces between them signs its bearer in with these two scopes, as the answer names them, and no empty one. */
    @Test
    void aTokenAskedForWithTwoSpacesBetweenItsScopesSignsItsBearerInWithThoseScopesOnly() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (988, 'Sm Eightyeight', 'Eightyeight Sm', 'sm88', '%s', "
                    .formatted(new BCryptPasswordEncoder().encode("secret-sm88")) + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (988, 'Sm', 'Eightyeight')");
        }
        HttpResponse<String> granted = program.send(HttpClient.newHttpClient(), "POST", "/oauth/token?grant_type=client_credentials&scope=read%20%20write", null,
                "Authorization", RunningProgram.basicAuthorization("sm88", "secret-sm88"));
        assertTrue(granted.body().contains("\"scope\":\"read write\""), granted.body());
        String current = program.send(HttpClient.newHttpClient(), "GET", "/api/auth/current", null, "Authorization", "Bearer " + group("\"access_token\":\"([^\"]+)\"", granted.body())).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":988") && current.contains("\"SCOPE_read\"") && current.contains("\"SCOPE_write\"") && !current.contains("\"SCOPE_\""), current);
    }
}
