package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The reader's library card for a phone wallet (087 WalletConfig, /api/wallet-barcode-card): the
 * department's card settings with their images, a Google Wallet save link signed with the service
 * account's key, a signed Apple Wallet pass, and the images the Google pass points at
 * (/wallet-barcode-card/assets). No wallet service is called: the Google link is only handed to the
 * reader, the Apple pass is signed here with a test certificate.
 */
class WalletJobsTest {

    private static final String[][] SETTINGS = {
            {"gui.barcodeCards", "enabled", "true"},
            {"gui.barcodeCards", "logoImageEnabled", "true"},
            {"gui.barcodeCards", "backgroundImageEnabled", "true"},
            {"gui.barcodeCards", "cardBackgroundColor", "#1F4E79"},
            {"gui.barcodeCards", "cardTextColor", "#FFFFFF"},
            {"gui.barcodeCards", "cardLabelColor", "#C0D0E0"},
            {"OPAC", "ServerUrl", "https://wallet.test"},
            {"user", "barcodePrefix", "WAZ"},
    };
    private static final String READERS = "(2601, 2602, 2603)";
    private static final ObjectMapper JSON = new ObjectMapper();

    private static KeyPair googleKey;
    private static Path appleDir;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // the Apple pass certificate and its intermediate come from the classpath (/wallet/apple, fixed in WalletConfig): a test one here
        appleDir = Path.of(WalletJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("wallet/apple");
        Files.createDirectories(appleDir);
        deleteAppleFiles();
        keytool("-genkeypair", "-keystore", "ca.p12", "-storetype", "PKCS12", "-storepass", "wa-ca-pass", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Wa test CA", "-ext", "bc:c");
        keytool("-exportcert", "-keystore", "ca.p12", "-storepass", "wa-ca-pass", "-alias", "ca", "-file", "apple-wwdr-ca.cer");
        keytool("-genkeypair", "-keystore", "keystore.p12", "-storetype", "PKCS12", "-storepass", "wa-pass", "-alias", "pass", "-keyalg", "RSA", "-dname", "CN=Pass Type ID: pass.example.wallet");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        googleKey = generator.generateKeyPair();
        String googlePem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(googleKey.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            String password = new BCryptPasswordEncoder().encode("secret-wa");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('WA', 'Wa reader', 2600, true, true, false)");
            try (PreparedStatement user = connection.prepareStatement("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")) {
                for (Object[] reader : new Object[][] {{2601, "Wa One", "One Wa", "wa1"}, {2602, "Wa Two", "Two Wa", "wa2"}, {2603, "Wa Three", "Three Wa", "wa3"}}) {
                    for (int i = 0; i < reader.length; i++) {
                        user.setObject(i + 1, reader[i]);
                    }
                    user.setString(5, password);
                    user.executeUpdate();
                }
            }
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2601, 'Wa', 'One'), (2602, 'Wa', 'Two'), (2603, 'Wa', 'Three')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (2601, 'WA', 1, 'WA2601', date '2026-01-05', date '2027-01-04', true, false, '1', '1'), (2602, 'WA', 1, 'WA2602', date '2026-02-10', date '2027-02-09', true, false, '1', '1'), "
                    // wa3's card of the department's bar code prefix WAZ, numbered with leading zeros
                    + "(2603, 'WA', 1, 'WAZ00041', date '2026-02-10', date '2027-02-09', true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2601, 1), (2602, 1), (2603, 1)");
            RunningProgram.insertSettings(connection, SETTINGS, null);
        }
        program = RunningProgram.start("--wallet.appleKeystorePassword=wa-pass", "--wallet.googleServiceAccountKey=" + googlePem,
                "--wallet.googleServiceAccountEmail=wallet@issuer.test");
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
        deleteAppleFiles();
    }

    private static void deleteAppleFiles() throws Exception {
        for (String file : List.of("ca.p12", "apple-wwdr-ca.cer", "keystore.p12")) {
            Files.deleteIfExists(appleDir.resolve(file));
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from uziv_service_prop where user_id in " + READERS);
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in " + READERS);
        st.executeUpdate("delete from ctenari where fk_uziv in " + READERS);
        st.executeUpdate("delete from osoby where fk_uziv in " + READERS);
        st.executeUpdate("delete from uzivatele where id_uziv in " + READERS);
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'WA'");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process keytool = new ProcessBuilder(command).directory(appleDir.toFile()).redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes());
        assertEquals(0, keytool.waitFor(), out);
    }

    /** GET of path, as the reader (user name) when one is given; the answer's status, type and bytes. */
    private static HttpResponse<byte[]> get(String path, String reader) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + path));
        if (reader != null) {
            request.header("Authorization", RunningProgram.basicAuthorization(reader, "secret-wa"));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static byte[] image(String name) throws Exception {
        return WalletJobsTest.class.getResourceAsStream("/wallet/" + name).readAllBytes();
    }

    /** The files of an Apple pass archive by name. */
    private static Map<String, byte[]> unzip(byte[] pass) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pass))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                files.put(entry.getName(), zip.readAllBytes());
            }
        }
        return files;
    }

    private static String storedCardId(int reader) throws Exception {
        try (Connection connection = RunningProgram.connect();
             PreparedStatement select = connection.prepareStatement("select string_agg(prop_value, ',') from uziv_service_prop where user_id = ? and service = 'wallet' and prop_name = 'cardId'")) {
            select.setInt(1, reader);
            try (ResultSet rs = select.executeQuery()) {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    @Test
    void twoReadersGetTheirGoogleCardWithItsImagesAndTheCardSettings() throws Exception {
        JsonNode settings = JSON.readTree(get("/api/wallet-barcode-card/settings", "wa1").body());
        assertEquals("true|#1F4E79|#FFFFFF|#C0D0E0", settings.get("enabled").asText() + "|" + settings.get("backgroundColor").asText() + "|"
                + settings.get("textColor").asText() + "|" + settings.get("labelColor").asText());
        assertArrayEquals(image("logo.png"), Base64.getDecoder().decode(settings.get("logoEncoded").asText()));
        assertArrayEquals(image("bg.png"), Base64.getDecoder().decode(settings.get("backgroundEncoded").asText()));

        for (String[] reader : new String[][] {{"wa1", "Wa One", "WA2601", "05.01.2026|04.01.2027|Wa reader"}, {"wa2", "Wa Two", "WA2602", "10.02.2026|09.02.2027|Wa reader"}}) {
            HttpResponse<byte[]> answer = get("/api/wallet-barcode-card/generate/google", reader[0]);
            assertEquals(200, answer.statusCode(), new String(answer.body()));
            String link = JSON.readValue(answer.body(), String.class);
            assertTrue(link.startsWith("https://pay.google.com/gp/v/save/"), link);
            // signed with the service account's key
            String jwt = JWT.require(Algorithm.RSA256((RSAPublicKey) googleKey.getPublic(), null)).withIssuer("wallet@issuer.test").withAudience("google").build()
                    .verify(link.substring("https://pay.google.com/gp/v/save/".length())).getToken();
            JsonNode card = JSON.readTree(Base64.getUrlDecoder().decode(jwt.split("\\.")[1])).at("/payload/genericObjects/0");
            assertEquals(reader[1] + "|" + reader[2] + "|#1F4E79", card.at("/header/defaultValue/value").asText() + "|" + card.at("/barcode/value").asText() + "|" + card.get("hexBackgroundColor").asText());
            assertEquals(reader[3], card.at("/textModulesData/0/localizedBody/defaultValue/value").asText() + "|" + card.at("/textModulesData/1/localizedBody/defaultValue/value").asText()
                    + "|" + card.at("/textModulesData/2/localizedBody/defaultValue/value").asText());
            // the card's images are served by the program at the server URL of the settings
            for (String[] image : new String[][] {{"/logo/sourceUri/uri", "icon.png"}, {"/heroImage/sourceUri/uri", "strip.png"}}) {
                String url = card.at(image[0]).asText();
                assertEquals("https://wallet.test/wallet-barcode-card/assets/" + image[1], url);
                HttpResponse<byte[]> served = get(URI.create(url).getPath(), null);
                assertEquals("200 image/png", served.statusCode() + " " + served.headers().firstValue("Content-Type").orElse("").replaceAll(";.*", ""));
                assertArrayEquals(image(image[1]), served.body());
            }
        }
    }

    @Test
    void twoReadersGetTheirSignedApplePassWithTheSameSerialNumberEachTime() throws Exception {
        for (String[] reader : new String[][] {{"wa1", "2601", "Wa One", "WA2601"}, {"wa2", "2602", "Wa Two", "WA2602"}}) {
            HttpResponse<byte[]> answer = get("/api/wallet-barcode-card/generate/apple", reader[0]);
            assertEquals(200, answer.statusCode(), new String(answer.body()));
            assertEquals("application/vnd.apple.pkpass", answer.headers().firstValue("Content-Type").orElse("").replaceAll(";.*", ""));
            Map<String, byte[]> files = unzip(answer.body());
            assertTrue(files.keySet().containsAll(List.of("pass.json", "manifest.json", "signature", "icon.png", "logo.png", "strip.png", "cs.lproj/pass.strings", "en.lproj/pass.strings")), files.keySet().toString());
            JsonNode pass = JSON.readTree(files.get("pass.json"));
            assertEquals(reader[2] + "|" + reader[3] + "|rgb(31,78,121)", pass.at("/storeCard/primaryFields/0/value").asText() + "|" + pass.at("/barcodes/0/message").asText() + "|" + pass.get("backgroundColor").asText());
            // the serial number is the reader's card id, kept for the next pass
            String serial = pass.get("serialNumber").asText();
            assertEquals(storedCardId(Integer.parseInt(reader[1])), serial);
            assertTrue(serial.startsWith("LOCAL.1."), serial);
            assertEquals(serial, JSON.readTree(unzip(get("/api/wallet-barcode-card/generate/apple", reader[0]).body()).get("pass.json")).get("serialNumber").asText());
        }
    }

    @Test
    void aVisitorWhoIsNotSignedInGetsNoCard() throws Exception {
        HttpResponse<byte[]> answer = get("/api/wallet-barcode-card/generate/google", null);
        assertEquals(500, answer.statusCode());
        assertTrue(new String(answer.body()).contains("is not a person"), new String(answer.body()));
        assertEquals(404, get("/wallet-barcode-card/assets/logo.png", null).statusCode());
    }

    @Test
    void theGoogleCardCarriesItsEnglishLabelsAsTheTranslationsGoogleReads() throws Exception {
        String link = JSON.readValue(get("/api/wallet-barcode-card/generate/google", "wa1").body(), String.class);
        JsonNode card = JSON.readTree(Base64.getUrlDecoder().decode(link.substring("https://pay.google.com/gp/v/save/".length()).split("\\.")[1])).at("/payload/genericObjects/0");
        // Google's LocalizedString: defaultValue and translatedValues (the library's default language, Czech, and English)
        assertEquals("cs Knihovna|en Library", card.at("/cardTitle/defaultValue/language").asText() + " " + card.at("/cardTitle/defaultValue/value").asText()
                + "|" + card.at("/cardTitle/translatedValues/0/language").asText() + " " + card.at("/cardTitle/translatedValues/0/value").asText());
        assertEquals("Registration date", card.at("/textModulesData/0/localizedHeader/translatedValues/0/value").asText());
    }

    @Test
    void aNewReaderIsOfferedTheNextBarCodeOfTheDepartmentWithItsLeadingZeros() throws Exception {
        HttpResponse<byte[]> offered = get("/api/users/sequences/bar-code?department=1", "wa1");
        assertEquals(200, offered.statusCode(), new String(offered.body()));
        assertEquals("\"WAZ00042\"", new String(offered.body()));
    }
}
