/*
 * Drives the running program end to end over HTTP and checks its answers against rows read
 * straight from PostgreSQL. start() wipes and reseeds a fixed block of rows (ids around 1350 and
 * 3900, users sa1 to sa4 and su), and only then starts the program. Each test sends requests as
 * one of those users through as(), and many then count rows with count() to see what was written.
 * Tests that change settings or add rows insert them before the requests and remove them in a
 * finally block, invalidating the program's caches on both sides. The agreement tests chain
 * original(), uploadSigned() and upload() to fetch a tender's agreement PDF, sign it with a
 * throwaway certificate and post it back as multipart data.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.StampingProperties;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.signatures.IExternalSignatureContainer;
import com.itextpdf.signatures.PdfSigner;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.pdf.PdfTextExtractor;
import cz.sollania.portaro.commons.util.SorterStringBuilder;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.pops.TenderData;
import cz.sollania.portaro.pops.TenderLoader;

/**
 * Stock and acquisition jobs of the running program (run mode start with PostgreSQL and the
 * appserver stand-in), over HTTP: discarding and restoring exemplars (behind the cataloguing
 * licence, so refused here), acquisition suggestions (record demands) and order items, tenders
 * with their demands and a supplier's offers, the places of the provenance map.
 */
class StockAcquisitionJobsTest {

    /**
     * Ids of the two seeded title records. The same literals are also written out in full in the
     * setup and cleanup SQL, so a change here has to be made there too.
     */
    private static final String BOOK_ONE = "00000000-0000-4000-8000-000000001350";
    private static final String BOOK_TWO = "00000000-0000-4000-8000-000000001351";
    /**
     * DEMAND_ONE is seeded with order item 1350 and DEMAND_TWO without one. DEMAND_NEW is not
     * seeded, but it falls under the ...136% prefix that start() deletes, so a row saved by an
     * earlier run is cleared before the next one.
     */
    private static final String DEMAND_ONE = "00000000-0000-4000-8000-000000001360";
    private static final String DEMAND_TWO = "00000000-0000-4000-8000-000000001361";
    private static final String DEMAND_NEW = "00000000-0000-4000-8000-000000001362";

    /**
     * Set once in start() and shared by every test. stop() closes it only if start() got far
     * enough to assign it.
     */
    private static RunningProgram program;
    /**
     * User ids of sa1, sa2 and sa4. They are read back after the inserts because the database
     * assigns id_uziv, and tests pass them as creator, supplier and company parameters.
     */
    private static int reader;
    private static int supplier;
    private static int company;

    @BeforeAll
    static void start() throws Exception {
        // Hashed once and stored for sa1 and sa3. Every other seeded user copies pwd from one of
        // them, so all of them log in with the same plain password that as() sends.
        String password = new BCryptPasswordEncoder().encode("secret-sa");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clearing runs before seeding, so a rerun on the same database, or a run after a
            // failed one, starts from the same rows. Rows that point at others (codes, demands,
            // order items, discards, exemplars) are deleted before the records and users they
            // point at.
            st.executeUpdate("delete from def_zpnahr where kod = 'SA'");
            // The two prefixes cover demand ids ...1350 to ...1369 at once. That includes
            // DEMAND_NEW and the ids 1363, 1364 and 1367, which single tests insert and never
            // remove.
            st.executeUpdate("delete from record_demand where id::text like '00000000-0000-4000-8000-00000000135%' or id::text like '00000000-0000-4000-8000-00000000136%'");
            st.executeUpdate("delete from pol_objed where id_polobj between 1350 and 1399");
            st.executeUpdate("delete from ubytky where ubyt_cislo like 'SA-U%' or ubyt_cislo like 'SA-V%' or ubyt_cislo like 'SA-W%'");
            // SA-1361 is the copy that the signature sequence test saves through the program. Its
            // id_ex is assigned there, not here, so it is found by its access number instead.
            st.executeUpdate("delete from kat1_5 where id_ex between 1350 and 1399 or prir_cislo = 'SA-1361'");
            st.executeUpdate("delete from def_sign_rady where id_sign = 1350");
            st.executeUpdate("delete from record_holding where record_id in ('00000000-0000-4000-8000-000000001350', '00000000-0000-4000-8000-000000001351')");
            st.executeUpdate("delete from kat1_4 where id_zaz between 1350 and 1399");
            st.executeUpdate("delete from record where id in ('00000000-0000-4000-8000-000000001350', '00000000-0000-4000-8000-000000001351', '00000000-0000-4000-8000-000000001357')");
            // The dependent rows of sa1, sa2, sa3 and su are found through their usernames and go
            // first, before uzivatele itself is cleared.
            st.executeUpdate("delete from def_uziv where fk_uziv in (select id_uziv from uzivatele where username in ('sa1','sa2','sa3','su'))");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (select id_uziv from uzivatele where username in ('sa1','sa2','sa3','su'))");
            st.executeUpdate("delete from osoby where fk_uziv in (select id_uziv from uzivatele where username in ('sa1','sa2','sa3','su'))");
            st.executeUpdate("delete from dodavatele where fk_uziv in (select id_uziv from uzivatele where username in ('sa1','sa2','sa3'))");
            st.executeUpdate("delete from uzivatele where username in ('sa1','sa2','sa3','su')");
            st.executeUpdate("delete from def_fond where id_fond = 1350");
            st.executeUpdate("delete from def_status where id_status = 1350");
            st.executeUpdate("delete from def_lokace where id_lokace = 1350");
            st.executeUpdate("delete from def_ucty where id_uctu = 'SA1'");
            // Deleted for every department and then inserted once for department 1, so exactly one
            // OPAC_USER Login row exists while the tests run.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // Fond 1350 is not an authority fond and allows exemplars (je_exemp true). Both books
            // and all their exemplars belong to it. stop() leaves it in place but disabled.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (1350, 'Sa books', 1350, false, true, false, true, true, true, false, false, false, 'standard')");
            // Status 1350 is carried by every seeded copy. The licence test checks that exemplars
            // 1350 and 1351 still have it after the refused discard and restore.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (1350, 'Sa lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (1350, 'Sa store', 'SAS', 1350)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('SA1', 'Sa account', 1350, false)");
            // Both titles get record_status_id 4 and the shared creation event. Their id_zaz
            // values, 1350 and 1351, are repeated as fk_zaz in kat1_4, kat1_5 and pol_objed.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('00000000-0000-4000-8000-000000001350', 1350, 'Sa book one', 1350, 'sa book one', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4), ('00000000-0000-4000-8000-000000001351', 1350, 'Sa book two', 1351, 'sa book two', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('00000000-0000-4000-8000-000000001350', 1350, 'Sa Author', 2020), ('00000000-0000-4000-8000-000000001351', 1351, 'Sa Author', 2021)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('00000000-0000-4000-8000-000000001350', 1, '00000000-0000-4000-8000-000000000001'), ('00000000-0000-4000-8000-000000001351', 1, '00000000-0000-4000-8000-000000000001')");
            // Book one gets exemplar 1350; book two gets 1351, 1354 and 1355. 1354 is discarded
            // and restored by the administrator, 1355 is deleted, and 1350 and 1351 must stay
            // untouched by the refused requests. Bar code SA1350 is the one the duplicate bar code
            // tests reuse.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values (1350, '00000000-0000-4000-8000-000000001350', 1350, 1, 1350, 1350, 1350, 'SA-1350', 'Sa S 1350', 'SA1350', 1, now(), 0), (1351, '00000000-0000-4000-8000-000000001351', 1351, 1, 1350, 1350, 1350, 'SA-1351', 'Sa S 1351', 'SA1351', 1, now(), 0), "
                    + "(1354, '00000000-0000-4000-8000-000000001351', 1351, 1, 1350, 1350, 1350, 'SA-1354', 'Sa S 1354', 'SA1354', 1, now(), 0), "
                    + "(1355, '00000000-0000-4000-8000-000000001351', 1351, 1, 1350, 1350, 1350, 'SA-1355', 'Sa S 1355', 'SA1355', 1, now(), 0)");
            // One prepared statement binds the same hash to both rows through its two
            // placeholders, so the hash is not pasted into the SQL text.
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values ('Sa sa1', 'sa1 Sa', 'sa1', ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), ('Sa sa3', 'sa3 Sa', 'sa3', ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")) {
                insert.setString(1, password);
                insert.setString(2, password);
                insert.executeUpdate();
            }
            // su is the administrator, a librarian of the root department too
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) select 'Sa su', 'su Sa', 'su', pwd, creation_event_id, activation_event_id from uzivatele where username = 'sa3'");
            // sa1, sa3 and su get person rows here. sa2 gets one later with its own insert, while
            // sa4 is set up as an institution instead.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Sa', username from uzivatele where username in ('sa1', 'sa3', 'su')");
            // Only sa3 and su get staff rows (uroven 99) and a link to department 1. sa1 has
            // neither and plays the reader, for example the one refused the demands of a tender
            // not yet opened.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username in ('sa3', 'su')");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username in ('sa3', 'su')");
            // Order item 1350 asks for 2 copies of book one at 450.00, and 1351 for one copy of
            // book two at 300.00. Neither is fulfilled (vyrizeno 0, poc_dod 0). The order item
            // test expects orderedQuantity 2 and the notes written here.
            st.executeUpdate("insert into pol_objed (id_polobj, record_id, fk_zaz, fk_uctu, vyrizeno, typ_obj, poc_obj, poc_dod, dat_obj, urg_lhuta, cena_kc, poznamka) values (1350, '00000000-0000-4000-8000-000000001350', 1350, 'SA1', 0, 0, 2, 0, now(), 30, 450.00, 'Sa order one'), (1351, '00000000-0000-4000-8000-000000001351', 1351, 'SA1', 0, 0, 1, 0, now(), 30, 300.00, 'Sa order two')");
            // Demand 1360 is tied to order item 1350 through fk_polobj and created by sa1, so its
            // detail shows that order item and username sa1. Demand 1361 below gets no fk_polobj
            // and is shown with orderItem null.
            st.executeUpdate("insert into record_demand (id, record_id, department_id, fk_polobj, creator_uziv_id, creation_date, creation_event_id) select '00000000-0000-4000-8000-000000001360', '00000000-0000-4000-8000-000000001350', 1, 1350, id_uziv, now(), '00000000-0000-4000-8000-000000000001' from uzivatele where username = 'sa1'");
            st.executeUpdate("insert into record_demand (id, record_id, department_id, creator_uziv_id, creation_date, creation_event_id) select '00000000-0000-4000-8000-000000001361', '00000000-0000-4000-8000-000000001351', 1, id_uziv, now(), '00000000-0000-4000-8000-000000000001' from uzivatele where username = 'sa1'");
            // SA is the replacement way that the discard requests name in replacementWay.
            st.executeUpdate("insert into def_zpnahr (kod, popis) values ('SA', 'Sa purchase of a new copy')");
            // the codebooks of the exemplar form and its editable fields (the start data has none)
            deleteExemplarFormSettings(st);
            // SA codes for thematic group, acquisition way and loan category are the values every
            // exemplar body in the tests names. deleteExemplarFormSettings takes them out again in
            // stop().
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('SA', 'Sa general', 1350)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('SA', 'Sa purchase', 1350)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('SA', 'Sa loanable', 1350, true, false, true, true, false, true)");
            // The value lists, separated by semicolons, the exemplar properties the form may edit.
            // It is deleted with the codebooks by deleteExemplarFormSettings.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EVERBIS', 'EditovatelneVlastnostiExemplare', 1, 'PRIR_CISLO;SIGNATURA;BAR_COD;FK_LOKACE;FK_VYPKAT;FK_TEMSKUP;FK_ZPNAB;FK_STATUS;FK_UCTU;POZNAMKA')");
            // exemplar 1356 has the library's own custom value SA
            st.executeUpdate("insert into def_stavz (id_stavz, popis, poradi) values ('SA', 'Sa custom', 1350)");
            // Written after def_stavz so the code SA exists when the copy naming it in pomocne is
            // stored. The custom value test finds it by listing book two's copies.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, pomocne) "
                    + "values (1356, '00000000-0000-4000-8000-000000001351', 1351, 1, 1350, 1350, 1350, 'SA-1356', 'Sa S 1356', 'SA1356', 1, now(), 0, 'SA')");
            // two places of the provenance map, a castle's library (1700-1810), also a medical one, and a chapter's (from 1820)
            st.executeUpdate("delete from places_history_type_record where places_id in ('00000000-0000-4000-8000-000000001370', '00000000-0000-4000-8000-000000001371')");
            st.executeUpdate("delete from opac_places_history where id in ('00000000-0000-4000-8000-000000001370', '00000000-0000-4000-8000-000000001371')");
            // The castle covers 1700 to 1810; the chapter starts in 1820 with year_to null, so it
            // has no end. The year range search depends on these bounds.
            st.executeUpdate("insert into opac_places_history (id, record_id, title, type_record_id, year_from, year_to, lat, lng, place, profession, sex) values ('00000000-0000-4000-8000-000000001370', '00000000-0000-4000-8000-000000001375', 'Sa Library of the Castle', 'b40a36a3-d2f1-4e6d-9872-4d8b586c22d1', 1700, 1810, 49.2, 16.6, 'Sa Brno', null, null), ('00000000-0000-4000-8000-000000001371', '00000000-0000-4000-8000-000000001376', 'Sa Library of the Chapter', 'a6b88df3-eaad-40ff-8e96-0619d3f92fe9', 1820, null, 50.1, 14.4, 'Sa Praha', null, null)");
            // Link 1374 gives the castle a second type, the id the combined search passes as
            // professionalType. The chapter has only one link, to its own type, and so stays out
            // of that result.
            st.executeUpdate("insert into places_history_type_record (id, places_id, type_record_id) values ('00000000-0000-4000-8000-000000001372', '00000000-0000-4000-8000-000000001370', 'b40a36a3-d2f1-4e6d-9872-4d8b586c22d1'), ('00000000-0000-4000-8000-000000001373', '00000000-0000-4000-8000-000000001371', 'a6b88df3-eaad-40ff-8e96-0619d3f92fe9'), ('00000000-0000-4000-8000-000000001374', '00000000-0000-4000-8000-000000001370', 'c895f851-1a7d-41a9-9470-b2e6b01542b8')");
            // sa2 represents the supplier company Sa Supplier Ltd (an authority record); tender 1350 takes offers on two demands, tender 1351 is not yet opened
            st.executeUpdate("delete from kataut_4 where id_aut = 1352");
            // sa2 and sa4 are cleared here rather than with the users above, because their
            // kataut_4 rows point at them through fk_uziv_korp and at records 1352 and 1353.
            st.executeUpdate("delete from dodavatele where fk_uziv in (select id_uziv from uzivatele where username = 'sa2')");
            st.executeUpdate("delete from osoby where fk_uziv in (select id_uziv from uzivatele where username = 'sa2')");
            st.executeUpdate("delete from uzivatele where username = 'sa2'");
            st.executeUpdate("delete from kataut_4 where id_aut = 1352");
            st.executeUpdate("delete from record where id = '00000000-0000-4000-8000-000000001352'");
            st.executeUpdate("delete from kataut_4 where id_aut = 1353");
            st.executeUpdate("delete from dodavatele where fk_uziv in (select id_uziv from uzivatele where username = 'sa4')");
            st.executeUpdate("delete from instituce where fk_uziv in (select id_uziv from uzivatele where username = 'sa4')");
            st.executeUpdate("delete from uzivatele where username = 'sa4'");
            st.executeUpdate("delete from record where id = '00000000-0000-4000-8000-000000001353'");
            // Fond 1351 is removed only after records 1352 and 1353, which belong to it, are gone.
            st.executeUpdate("delete from def_fond where id_fond = 1351");
            // Fond 1351 is an authority fond (je_autoritni true) without exemplars. It holds the
            // two supplier company records.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (1351, 'Sa suppliers', 1351, true, true, false, true, false, true, false, false, false, 'standard')");
            st.executeUpdate("insert into record (id, fk_fond, name, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('00000000-0000-4000-8000-000000001352', 1351, 'Sa Supplier Ltd', 'sa supplier ltd', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // sa2's user row points at record 1352 through record_id. The offer test expects sa2's
            // offers to be saved under supplier_record_id 1352.
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, record_id, creation_event_id, activation_event_id) select 'Sa sa2', 'sa2 Sa', 'sa2', pwd, '00000000-0000-4000-8000-000000001352', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001' from uzivatele where username = 'sa1'");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Sa', username from uzivatele where username = 'sa2'");
            st.executeUpdate("insert into dodavatele (fk_uziv) select id_uziv from uzivatele where username = 'sa2'");
            // The authority row of record 1352 names sa2 in fk_uziv_korp, so the company record
            // and its user point at each other.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev, fk_uziv_korp) select '00000000-0000-4000-8000-000000001352', 1352, 'Sa Supplier Ltd', id_uziv from uzivatele where username = 'sa2'");
            // sa4 is the supplier company Sa Other Ltd itself (an institution with its authority record)
            st.executeUpdate("insert into record (id, fk_fond, name, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('00000000-0000-4000-8000-000000001353', 1351, 'Sa Other Ltd', 'sa other ltd', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // Unlike sa2, sa4 has no record_id of its own. It is an institution through its
            // instituce row, and record 1353 reaches it only through kataut_4.
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) select 'Sa sa4', 'sa4 Sa', 'sa4', pwd, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001' from uzivatele where username = 'sa1'");
            st.executeUpdate("insert into instituce (fk_uziv, nazev) select id_uziv, 'Sa Other Ltd' from uzivatele where username = 'sa4'");
            st.executeUpdate("insert into dodavatele (fk_uziv) select id_uziv from uzivatele where username = 'sa4'");
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev, fk_uziv_korp) select '00000000-0000-4000-8000-000000001353', 1353, 'Sa Other Ltd', id_uziv from uzivatele where username = 'sa4'");
            // The Java text \\_ reaches SQL as \_, which LIKE takes as a literal underscore
            // because backslash is its default escape. So '1350_1' matches, while a key such as
            // '13501' would not.
            st.executeUpdate("delete from pops_nabidky where id_nabidky between 1350 and 1399 or fk_poptavky like '1350\\_%'");
            st.executeUpdate("delete from pops_potvrzeni where fk_rizeni in (1350, 1351)");
            st.executeUpdate("delete from ini_file where fk_sekce = 'POPS' and fk_klic = 'AgreementStyle'");
            // Offers, then confirmations, the file 13904, demands and finally tenders are removed
            // in that order, each kind before the kind it refers to.
            st.executeUpdate("delete from pops_nabidky where fk_poptavky like '3904\\_%' or fk_poptavky like '3913\\_%' or fk_poptavky like '3916\\_%' or fk_poptavky like '3917\\_%'");
            st.executeUpdate("delete from pops_potvrzeni where fk_rizeni in (3904, 3911, 3912, 3913, 3916, 3917)");
            st.executeUpdate("delete from fulltext_soubory where id_fulltext = 13904");
            // The fk_rizeni list covers every tender whose demands this class inserts. The range
            // delete right after removes all tenders 3900 to 3949, including those that single
            // tests add.
            st.executeUpdate("delete from pops_poptavky where fk_rizeni in (1350, 1351, 3901, 3902, 3904, 3911, 3913, 3916, 3917)");
            st.executeUpdate("delete from pops_rizeni where id_rizeni in (1350, 1351)");
            st.executeUpdate("delete from pops_rizeni where id_rizeni between 3900 and 3949");
            // For tender 1350, cas_zob and cas_zac lie in the past, cas_kon is 20 days ahead and
            // dat_vyh 30 days ahead. Every tender in this class that takes offers follows this
            // pattern; default_urg_lhuta is 30.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 1350, 'Sa tender of books', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            // Tender 1351 differs in its cas_zob, 5 days ahead, and cas_zac, 10 days ahead. The
            // reader sa1 is refused its demands with 403, while sa3 as staff is shown them.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 1351, 'Sa tender not yet opened', now() - interval '1 day', now() + interval '5 days', now() + interval '10 days', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            // Tender 3900 has no demands. It exists only to be shown, renamed through the
            // program's saver and shown again.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3900, 'Nu tender', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            // tender 3901 ended two days ago; sa4 had offered on its demand 3901_1 (offer 1399)
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3901, 'Nu finished tender', now() - interval '30 days', now() - interval '25 days', now() - interval '20 days', now() - interval '2 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('3901_1', 3901, '00000000-0000-4000-8000-000000001350', 1, 200.00, 300.00, 14, 0)");
            // Offer 1399 was made 10 days ago, while the tender was open, by sa4's user id under
            // company record 1353, for 1 copy at 100.00.
            st.executeUpdate("insert into pops_nabidky (id_nabidky, fk_poptavky, fk_uziv, supplier_record_id, poc_dodatelnych, cena_jedn, cas) select 1399, '3901_1', id_uziv, '00000000-0000-4000-8000-000000001353', 1, 100.00, now() - interval '10 days' from uzivatele where username = 'sa4'");
            // tender 3902 takes offers; sa4 offered 2 copies of Sa book one (by Sa Author) on its demand 3902_1 (offer 1398)
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3902, 'Nu tender of agreements', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            // Demand 3902_1 asks for 2 copies of book one. Offer 1398 answers with 2 copies at
            // 120.00 each, which the agreement PDF is expected to total as 240,00 Kč.
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('3902_1', 3902, '00000000-0000-4000-8000-000000001350', 2, 100.00, 150.00, 14, 0)");
            st.executeUpdate("insert into pops_nabidky (id_nabidky, fk_poptavky, fk_uziv, supplier_record_id, poc_dodatelnych, cena_jedn, cas) select 1398, '3902_1', id_uziv, '00000000-0000-4000-8000-000000001353', 2, 120.00, now() - interval '1 hour' from uzivatele where username = 'sa4'");
            // tender 3904 takes offers on its demand 3904_1, for an agreement to sign
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3904, 'Nu tender of signed agreements', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            // Demand 3904_1 gets no seeded offer. The tests on tender 3904 add their own, offer
            // 1397 directly or a new one through the API.
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('3904_1', 3904, '00000000-0000-4000-8000-000000001350', 2, 100.00, 150.00, 14, 0)");
            // Demand 1350_1 asks for 3 copies of book one, the 3 the CSV export shows. 1350_2 asks
            // for one copy of book two, with urg_lhuta 21 and typ_dodani 1.
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('1350_1', 1350, '00000000-0000-4000-8000-000000001350', 3, 200.00, 300.00, 14, 0), ('1350_2', 1350, '00000000-0000-4000-8000-000000001351', 1, 500.00, 650.00, 21, 1)");
            // rs.next() is not checked because each username was inserted just above. Had a row
            // been missing, getInt would throw and stop the whole setup.
            try (ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'sa1'")) {
                rs.next();
                reader = rs.getInt(1);
            }
            try (ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'sa2'")) {
                rs.next();
                supplier = rs.getInt(1);
            }
            try (ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'sa4'")) {
                rs.next();
                company = rs.getInt(1);
            }
        }
        // Started only after every row is in place, so whatever the program reads while starting
        // already sees the seeded data.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // program stays null if start() failed before the program came up. The database cleanup
        // below runs either way.
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Tenders 3900 to 3949, seeded here or added by single tests, are removed. Tenders
            // 1350 and 1351 stay until the next start() clears them.
            st.executeUpdate("delete from pops_rizeni where id_rizeni between 3900 and 3949");
            // the discards go too: the discard form of any class run later offers the number after the highest one
            st.executeUpdate("delete from ubytky where ubyt_cislo like 'SA-U%' or ubyt_cislo like 'SA-V%' or ubyt_cislo like 'SA-W%'");
            // The exemplar form codebooks and the editable-fields setting go, so later classes see
            // the form as it was before start().
            deleteExemplarFormSettings(st);
            // su's staff, department and person rows go before su itself. sa1 to sa4 stay and are
            // cleared by the next start().
            for (String table : new String[] {"def_uziv", "vaz_uziv_pujc", "osoby"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in (select id_uziv from uzivatele where username = 'su')");
            }
            st.executeUpdate("delete from uzivatele where username = 'su'");
            // the fonds stay for the next run, disabled: another class run later on this database (ImportJobsTest) would take
            // fond 1350, the first by id, as the librarian's first editable fond, which has no worksheet
            st.executeUpdate("update def_fond set je_povol = false where id_fond in (1350, 1351)");
        }
    }

    /**
     * Shared by start(), which calls it before inserting, and stop(). It removes exactly the SA
     * codes and the ini row that start() inserts; a delete that finds nothing has no effect.
     */
    private static void deleteExemplarFormSettings(Statement st) throws Exception {
        st.executeUpdate("delete from ini_file where fk_sekce = 'EVERBIS' and fk_klic = 'EditovatelneVlastnostiExemplare'");
        st.executeUpdate("delete from def_temskup where id_temskup = 'SA'");
        st.executeUpdate("delete from def_zpnab where id_zpnab = 'SA'");
        st.executeUpdate("delete from def_vypkat where id_vypkat = 'SA'");
        st.executeUpdate("delete from def_stavz where id_stavz = 'SA'");
    }

    /**
     * Opens a connection for each call and returns column one of the first row as an int, so it
     * reads both counts and single ids (id_uziv, id_nabidky, sign_telo, a file key). A query with
     * no row fails on getInt rather than returning zero, and an SQL null reads as 0.
     */
    private static int count(String sql) throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Sends through the shared browser client with a basic Authorization header for the given user
     * and the password that every seeded user shares. json is null for requests without a body.
     */
    private HttpResponse<String> as(String user, String method, String path, String json) throws Exception {
        return program.send(RunningProgram.browser(), method, path, json, "Authorization", RunningProgram.basicAuthorization(user, "secret-sa"));
    }

    /**
     * The first GET, made without credentials, only supplies a URI from the running program to
     * resolve the agreement path against; its status is not checked. The download itself goes as
     * sa4 for company, must answer 200, and returns the raw PDF bytes. The download-counting tests
     * rely on each call being sa4's download.
     */
    private byte[] original(int tender) throws Exception {
        HttpRequest original = HttpRequest.newBuilder(program.send(RunningProgram.browser(), "GET", "/api/tenders/" + tender, null).uri().resolve("/api/tenders/" + tender + "/agreements/original?supplier=" + company))
                .header("Authorization", RunningProgram.basicAuthorization("sa4", "secret-sa")).GET().build();
        HttpResponse<byte[]> pdf = RunningProgram.browser().send(original, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, pdf.statusCode());
        return pdf.body();
    }

    /** sa4 signs the agreement with his own certificate and uploads it. */
    private HttpResponse<String> uploadSigned(int tender, byte[] pdf) throws Exception {
        // A fresh RSA key pair per call, so each signed upload carries a new certificate.
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=Sa Other Ltd");
        // Self-signed: issuer and subject are the same name, and the certificate is signed with
        // its own private key. With serial 1, it is valid from a day ago to a day ahead, so the
        // signing time falls inside it even with small clock differences.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                Date.from(Instant.now().minus(1, ChronoUnit.DAYS)), Date.from(Instant.now().plus(1, ChronoUnit.DAYS)), name, key.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        // PdfSigner reads the downloaded bytes and writes the signed document into signed.
        // signExternalContainer passes the bytes to be signed to the container below and reserves
        // 8192 bytes in the file for what it returns.
        new PdfSigner(new PdfReader(new ByteArrayInputStream(pdf)), signed, new StampingProperties()).signExternalContainer(new IExternalSignatureContainer() {
            @Override
            public byte[] sign(InputStream data) throws GeneralSecurityException {
                try {
                    // Builds a CMS signature over all the bytes passed in, using SHA-256 with RSA,
                    // and includes the certificate so the signer can be checked. generate(...,
                    // false) leaves the content out, which gives the detached form declared in the
                    // dictionary below.
                    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()), certificate));
                    generator.addCertificate(new JcaX509CertificateHolder(certificate));
                    return generator.generate(new CMSProcessableByteArray(data.readAllBytes()), false).getEncoded();
                } catch (Exception e) {
                    // sign may throw only GeneralSecurityException, so any failure of the Bouncy
                    // Castle builders is wrapped in it.
                    throw new GeneralSecurityException(e);
                }
            }

            @Override
            public void modifySigningDictionary(PdfDictionary signDic) {
                // Filter and SubFilter declare a detached PKCS#7 signature, matching what sign
                // returns.
                signDic.put(PdfName.Filter, PdfName.Adobe_PPKLite);
                signDic.put(PdfName.SubFilter, PdfName.Adbe_pkcs7_detached);
            }
        }, 8192);
        // The signed bytes go through the same upload as an unsigned file would.
        return upload(tender, signed.toByteArray());
    }

    /** sa4 uploads the agreement as signed. */
    private HttpResponse<String> upload(int tender, byte[] pdf) throws Exception {
        // The boundary is sa followed by the tender id. It must not occur inside the PDF bytes, or
        // the part would be cut short.
        String boundary = "sa" + tender;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A single part named fileData, with filename signed.pdf and type application/pdf. Its
        // headers end with an empty line (CRLF CRLF) before the raw bytes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\"signed.pdf\"\r\nContent-Type: application/pdf\r\n\r\n").getBytes());
        body.write(pdf);
        // CRLF ends the part's data, and the boundary followed by two hyphens closes the body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes());
        // As in original(), a GET without credentials only supplies the base URI. The upload goes
        // as sa4 for company and asks for JSON, whose body the callers inspect.
        HttpRequest upload = HttpRequest.newBuilder(program.send(RunningProgram.browser(), "GET", "/api/tenders/" + tender, null).uri().resolve("/api/tenders/" + tender + "/agreements/signed?supplier=" + company))
                .header("Authorization", RunningProgram.basicAuthorization("sa4", "secret-sa")).header("Accept", "application/json")
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        return RunningProgram.browser().send(upload, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void discardingAndRestoringExemplarsAreRefusedWithoutALicence() throws Exception {
        // sa3 is staff and is still refused with 403 and the licence text, for both discard and
        // restore.
        HttpResponse<String> discard = as("sa3", "POST", "/api/exemplars/discard",
                "{\"exemplar\":1350,\"discardNumber\":\"SA-U1\",\"replacementWay\":\"SA\",\"cost\":10,\"reason\":\"worn\"}");
        assertEquals(403, discard.statusCode(), discard.body());
        assertTrue(discard.body().contains("has not licence for cataloging"), discard.body());

        HttpResponse<String> restore = as("sa3", "POST", "/api/exemplars/restore", "{\"exemplar\":1351}");
        assertEquals(403, restore.statusCode(), restore.body());
        assertTrue(restore.body().contains("has not licence for cataloging"), restore.body());

        // Nothing was written: there is no SA-U discard, neither exemplar 1350 nor 1351 has
        // fk_ubytek set, and both keep status 1350.
        assertEquals(0, count("select count(*) from ubytky where ubyt_cislo like 'SA-U%'"));
        assertEquals(0, count("select count(*) from kat1_5 where id_ex in (1350, 1351) and (fk_ubytek is not null or fk_status <> 1350)"));
    }

    @Test
    void theExemplarFormSaysItsFieldsInWords() throws Exception {
        // without its loan category, thematic group and acquisition way the form comes back, filled in by its defaulter
        HttpResponse<String> form = as("sa3", "POST", "/api/exemplars", "{\"document\":\"" + BOOK_ONE + "\",\"department\":1,\"location\":1350,\"status\":1350,\"account\":\"SA1\"}");
        // Here 400 means the form was sent back to be completed. Its labels, hint and placeholder
        // are checked in their Czech wording.
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"label\":\"Výpůjční kategorie\"") && form.body().contains("\"label\":\"Tematická skupina\"")
                && form.body().contains("\"label\":\"Způsob nabytí\"") && form.body().contains("\"label\":\"Čárový kód\"")
                && form.body().contains("\"hint\":\"Místo, kde je exemplář uložen\"") && form.body().contains("\"placeholder\":\"Přírůstkové číslo, signatura a čárový kód\""), form.body());
    }

    @Test
    void aNewExemplarWithoutAStatusIsGivenTheFormWithTheDefaultStatus() throws Exception {
        // the librarian chooses no status: the form comes back with the status the start rows name (EXEMP DEFAULTSTATUS)
        HttpResponse<String> form = as("sa3", "POST", "/api/exemplars", "{\"document\":\"" + BOOK_ONE + "\",\"department\":1,\"location\":1350,\"loanCategory\":\"SA\","
                + "\"thematicGroup\":\"SA\",\"acquisitionWay\":\"SA\",\"account\":\"SA1\",\"identifiers\":[{\"accessNumber\":\"SA-1390\",\"signature\":\"Sa S 1390\"}]}");
        // The body names no status, yet the answer is still 400 with the form, which now carries
        // status 7.
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"status\":{\"id\":7,\"name\":\"Obnovený\""), form.body());
    }

    @Test
    void aNewExemplarWithABarCodeOfAnotherIsGivenBackItsFormToMend() throws Exception {
        // Bar code SA1350 already belongs to exemplar 1350, so the save is refused. The form comes
        // back with the identifiers exactly as sent, for the librarian to change.
        HttpResponse<String> taken = as("sa3", "POST", "/api/exemplars", "{\"document\":\"" + BOOK_ONE + "\",\"department\":1,\"location\":1350,\"loanCategory\":\"SA\",\"thematicGroup\":\"SA\","
                + "\"acquisitionWay\":\"SA\",\"status\":1350,\"account\":\"SA1\",\"identifiers\":[{\"accessNumber\":\"SA-1398\",\"signature\":\"Sa S 1398\",\"barCode\":\"SA1350\"}]}");
        assertEquals(400, taken.statusCode(), taken.body());
        assertTrue(taken.body().contains("\"responseType\":\"SubmittingForm\"")
                && taken.body().contains("\"identifiers\":[{\"accessNumber\":\"SA-1398\",\"signature\":\"Sa S 1398\",\"barCode\":\"SA1350\"}]"), taken.body());
    }

    @Test
    void anExemplarsIdentifiersTakenByAnotherOrRepeatedAreRefusedInWords() throws Exception {
        // A complete exemplar body without its identifiers, shared by the validation call and the
        // save below.
        String exemplar = "\"document\":\"" + BOOK_TWO + "\",\"department\":1,\"location\":1350,\"loanCategory\":\"SA\",\"thematicGroup\":\"SA\",\"acquisitionWay\":\"SA\","
                + "\"creationDate\":\"2026-12-01T00:00:00Z\",\"status\":1350,\"account\":\"SA1\",\"quantity\":1";
        // The field validator answers 200 with valid false and a message, not an error status,
        // when the bar code belongs to another exemplar.
        HttpResponse<String> taken = as("sa3", "POST", "/api/exemplars/validation/barCode",
                "{\"fieldName\":\"barCode\",\"value\":\"SA1350\",\"staticParams\":{},\"formModel\":{" + exemplar + ",\"identifiers\":[{\"barCode\":\"SA1350\"}]}}");
        assertEquals(200, taken.statusCode(), taken.body());
        assertTrue(taken.body().contains("\"valid\":false,\"message\":\"Tento čárový kód už má jiný exemplář\""), taken.body());

        // Both identifiers repeat access number SA-1380, while their signatures and bar codes
        // differ. The save is refused with a message, and no exemplar with that number is written.
        HttpResponse<String> repeated = as("sa3", "POST", "/api/exemplars", "{" + exemplar + ",\"identifiers\":["
                + "{\"accessNumber\":\"SA-1380\",\"signature\":\"Sa S 1380\",\"barCode\":\"SA1380\"},{\"accessNumber\":\"SA-1380\",\"signature\":\"Sa S 1381\",\"barCode\":\"SA1381\"}]}");
        assertTrue(repeated.body().contains("\"text\":\"Přírůstková čísla exemplářů se opakují\""), repeated.body());
        assertEquals(0, count("select count(*) from kat1_5 where prir_cislo = 'SA-1380'"));
    }

    @Test
    void theAdministratorDiscardsAndRestoresAnExemplarWithTheFormAndAnswersInWords() throws Exception {
        // Sent with only the exemplar, the discard comes back as a form (400) listing the fields
        // still needed, such as reason, replacement way and cost.
        HttpResponse<String> form = as("su", "POST", "/api/exemplars/discard", "{\"exemplar\":1354}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"text\":\"Vyřadit\"") && form.body().contains("\"label\":\"Důvod úbytku\"") && form.body().contains("\"label\":\"Způsob náhrady úbytku\"")
                && form.body().contains("\"label\":\"Cena úbytku\"") && form.body().contains("\"label\":\"Číslo porady o úbytku\""), form.body());

        // SA-W1 is this test's own discard number; stop() removes it with the other SA prefixes.
        // The restore right after brings exemplar 1354 back.
        HttpResponse<String> discard = as("su", "POST", "/api/exemplars/discard", "{\"exemplar\":1354,\"discardNumber\":\"SA-W1\",\"replacementWay\":\"SA\",\"cost\":10,\"reason\":\"worn\"}");
        assertEquals(200, discard.statusCode(), discard.body());
        assertTrue(discard.body().contains("\"text\":\"Exemplář byl vyřazen\""), discard.body());
        HttpResponse<String> restore = as("su", "POST", "/api/exemplars/restore", "{\"exemplar\":1354}");
        assertEquals(200, restore.statusCode(), restore.body());
        assertTrue(restore.body().contains("\"text\":\"Vyřazený exemplář byl obnoven\""), restore.body());
    }

    @Test
    void anExemplarIsShownWithItsCustomValue() throws Exception {
        // Exemplar 1356 carries pomocne SA and is shown with customValue holding that code and its
        // def_stavz name.
        HttpResponse<String> exemplars = as("sa3", "GET", "/api/exemplars?document=" + BOOK_TWO, null);
        assertEquals(200, exemplars.statusCode(), exemplars.body());
        assertTrue(exemplars.body().contains("\"customValue\":{\"id\":\"SA\",\"name\":\"Sa custom\""), exemplars.body());
    }

    @Test
    void aNewTitleIsOfferedTheNextSignatureOfTheSequenceAfterACopyOfAnOlderTitleIsNumberedOnFromItsOwn() throws Exception {
        // the fond's signature sequence SAQ has given SAQ01..SAQ07; book two has SAQ03 (exemplar 1359), book three SAQ05 (exemplar 1360)
        String bookThree = "00000000-0000-4000-8000-000000001357";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // sign_telo 7 is the last number given and sign_delka 2 the width, so the next number
            // is SAQ08: prefix SAQ, then 7 + 1 padded to two digits, with no suffix.
            st.executeUpdate("insert into def_sign_rady (id_sign, fk_dokfond, sign_pref, sign_telo, sign_delka, sign_suff) values (1350, 1350, 'SAQ', 7, 2, null)");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('" + bookThree + "', 1350, 'Sa book three', 1357, 'sa book three', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(1359, '" + BOOK_TWO + "', 1351, 1, 1350, 1350, 1350, 'SA-1359', 'SAQ03', 'SA1359', 1, now(), 0), (1360, '" + bookThree + "', 1357, 1, 1350, 1350, 1350, 'SA-1360', 'SAQ05', 'SA1360', 1, now(), 0)");
        }
        String exemplar = "\"department\":1,\"location\":1350,\"loanCategory\":\"SA\",\"thematicGroup\":\"SA\",\"acquisitionWay\":\"SA\","
                + "\"creationDate\":\"2026-12-01T00:00:00Z\",\"status\":1350,\"account\":\"SA1\",\"quantity\":1";
        // a new copy of book two is numbered on from its SAQ03
        String copy = as("su", "POST", "/api/exemplars/identifiers", "{\"document\":\"" + BOOK_TWO + "\"," + exemplar + "}").body();
        // Saving the copy as SAQ04 must not move the sequence. sign_telo is read back right after
        // and must still be 7.
        HttpResponse<String> saved = as("su", "POST", "/api/exemplars", "{\"document\":\"" + BOOK_TWO + "\"," + exemplar + ",\"identifiers\":[{\"accessNumber\":\"SA-1361\",\"signature\":\"SAQ04\"}]}");
        int sequence = count("select sign_telo from def_sign_rady where id_sign = 1350");
        // Book one has no SAQ copy, so it is offered the sequence's next number, SAQ08, not a
        // number after SAQ04 or SAQ05.
        String newTitle = as("su", "POST", "/api/exemplars/identifiers", "{\"document\":\"" + BOOK_ONE + "\"," + exemplar + "}").body();
        // The rows are removed before any assertion, so a failing check cannot leave them behind
        // for other tests. The saved copy is found by access number SA-1361 because its id is not
        // known here.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from kat1_5 where id_ex in (1359, 1360) or prir_cislo = 'SA-1361'");
            st.executeUpdate("delete from record where id = '" + bookThree + "'");
            st.executeUpdate("delete from def_sign_rady where id_sign = 1350");
        }
        assertTrue(copy.contains("\"signature\":\"SAQ04\""), copy);
        assertTrue(saved.body().contains("\"text\":\"Uloženo\""), saved.body());
        assertEquals(7, sequence);
        assertTrue(newTitle.contains("\"signature\":\"SAQ08\""), newTitle);
    }

    @Test
    void theAdministratorDeletesAnExemplar() throws Exception {
        // Deleting keeps the row: exemplar 1355 stays in kat1_5 with fk_status set to 0.
        HttpResponse<String> deleted = as("su", "POST", "/api/exemplars/delete", "{\"exemplars\":[1355]}");
        assertEquals(200, deleted.statusCode(), deleted.body());
        assertTrue(deleted.body().contains("\"text\":\"Smazáno\""), deleted.body());
        assertEquals(1, count("select count(*) from kat1_5 where id_ex = 1355 and fk_status = 0"));
    }

    @Test
    void aDiscardWithANegativeCostIsRefusedByTheForm() throws Exception {
        // The body has no reason either. The answer must be 400, with a body that names the cost
        // field.
        HttpResponse<String> discard = as("sa3", "POST", "/api/exemplars/discard",
                "{\"exemplar\":1350,\"discardNumber\":\"SA-U1\",\"replacementWay\":\"SA\",\"cost\":-5}");
        assertEquals(400, discard.statusCode(), discard.body());
        assertTrue(discard.body().contains("cost"), discard.body());
    }

    @Test
    void discardedExemplarsAreFoundByARangeOfDiscardNumbersInTheirNumberOrder() throws Exception {
        // discards SA-V2 and SA-V10 with their sort keys as the discarder writes them (ubytky.triduby)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Sort keys come from SorterStringBuilder so that SA-V2 orders before SA-V10. Compared
            // as plain text, SA-V10 would come first, and the range from SA-V2 to SA-V10 would be
            // empty.
            for (String number : new String[] {"SA-V2", "SA-V10"}) {
                st.executeUpdate("insert into ubytky (ubyt_cislo, duvod_uby, datum_ubyt, triduby) values ('" + number + "', 'worn', current_date, '" + SorterStringBuilder.parseAndBuild(number) + "')");
            }
            // Each of exemplars 1352 and 1353 takes the id_ubytek of its own discard through
            // insert ... select. The record ids are cast to uuid so that the column of the union
            // matches record_id.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_ubytek) "
                    + "select 1352, '" + BOOK_ONE + "'::uuid, 1350, 1, 1350, 1350, 1350, 'SA-1352', 'Sa S 1352', 'SA1352', 1, now(), 0, id_ubytek from ubytky where ubyt_cislo = 'SA-V2' union all "
                    + "select 1353, '" + BOOK_TWO + "'::uuid, 1351, 1, 1350, 1350, 1350, 'SA-1353', 'Sa S 1353', 'SA1353', 1, now(), 0, id_ubytek from ubytky where ubyt_cislo = 'SA-V10'");
        }
        // includeDeleted=true is part of the search. Each id is matched with its trailing comma,
        // so 1352 cannot be found inside a longer number.
        String found = as("sa3", "GET", "/api/search?kind=exemplar&includeDeleted=true&discardNumberStart=SA-V2&discardNumberEnd=SA-V10", null).body();
        assertTrue(found.contains("\"id\":1352,") && found.contains("\"id\":1353,"), found);
    }

    @Test
    void recordDemandsAndTheirOrderItemsAreShown() throws Exception {
        // DEMAND_ONE is shown with its title, order item 1350 and its creator sa1.
        HttpResponse<String> one = as("sa3", "GET", "/api/record-demands/" + DEMAND_ONE, null);
        assertEquals(200, one.statusCode(), one.body());
        assertTrue(one.body().contains("\"name\":\"Sa book one\"") && one.body().contains("\"orderItem\":{\"id\":1350"), one.body());
        assertTrue(one.body().contains("\"username\":\"sa1\""), one.body());

        HttpResponse<String> two = as("sa3", "GET", "/api/record-demands/" + DEMAND_TWO, null);
        assertEquals(200, two.statusCode(), two.body());
        assertTrue(two.body().contains("\"name\":\"Sa book two\"") && two.body().contains("\"orderItem\":null"), two.body());

        // Id ...1369 falls under the cleared prefix and is never inserted, so the answer is 404.
        HttpResponse<String> unknown = as("sa3", "GET", "/api/record-demands/00000000-0000-4000-8000-000000001369", null);
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    @Test
    void orderItemsAreLoadedEachByItsId() throws Exception {
        // Order items are looked up one at a time by id. Item 1350 shows its note, orderedQuantity
        // 2 and currency CZK.
        HttpResponse<String> one = as("sa3", "GET", "/api/order-items/1350", null);
        assertEquals(200, one.statusCode(), one.body());
        assertTrue(one.body().contains("\"id\":1350") && one.body().contains("\"note\":\"Sa order one\"") && one.body().contains("\"orderedQuantity\":2"), one.body());
        assertTrue(one.body().contains("\"currency\":{\"id\":\"CZK\""), one.body());

        HttpResponse<String> two = as("sa3", "GET", "/api/order-items/1351", null);
        assertEquals(200, two.statusCode(), two.body());
        assertTrue(two.body().contains("\"note\":\"Sa order two\""), two.body());

        // 1399 lies inside the cleared range 1350 to 1399 and is never inserted, so the answer is
        // 404.
        HttpResponse<String> unknown = as("sa3", "GET", "/api/order-items/1399", null);
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    @Test
    void aRecordDemandWhoseOrderWasFulfilledIsShownWithItsOrderItem() throws Exception {
        // order item 1352 is fulfilled (vyrizeno 1), record demand 1363 was ordered by it
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Order item 1352 has vyrizeno 1 and poc_dod 2, equal to its poc_obj, so it is shown
            // as fulfilled with suppliedQuantity 2.
            st.executeUpdate("insert into pol_objed (id_polobj, record_id, fk_zaz, fk_uctu, vyrizeno, typ_obj, poc_obj, poc_dod, dat_obj, urg_lhuta, cena_kc, poznamka) values (1352, '" + BOOK_ONE + "', 1350, 'SA1', 1, 0, 2, 2, now(), 30, 450.00, 'Sa order fulfilled')");
            st.executeUpdate("insert into record_demand (id, record_id, department_id, fk_polobj, creator_uziv_id, creation_date, creation_event_id) values ('00000000-0000-4000-8000-000000001363', '" + BOOK_ONE + "', 1, 1352, " + reader + ", now(), '00000000-0000-4000-8000-000000000001')");
        }
        HttpResponse<String> demand = as("sa3", "GET", "/api/record-demands/00000000-0000-4000-8000-000000001363", null);
        assertEquals(200, demand.statusCode(), demand.body());
        assertTrue(demand.body().contains("\"orderItem\":{\"id\":1352") && demand.body().contains("\"text\":\"Vyřízeno\""), demand.body());
        HttpResponse<String> item = as("sa3", "GET", "/api/order-items/1352", null);
        assertEquals(200, item.statusCode(), item.body());
        assertTrue(item.body().contains("\"note\":\"Sa order fulfilled\"") && item.body().contains("\"suppliedQuantity\":2"), item.body());
    }

    @Test
    void aDeletedRecordDemandIsNoLongerAmongTheSearchedSuggestions() throws Exception {
        // record demand 1364 of the reader was deleted
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // deletion_event_id is set, so demand 1364 counts as deleted. The search by creator
            // must still find DEMAND_ONE of the same reader, but not 1364.
            st.executeUpdate("insert into record_demand (id, record_id, department_id, creator_uziv_id, creation_date, creation_event_id, deletion_event_id) values ('00000000-0000-4000-8000-000000001364', '" + BOOK_TWO + "', 1, " + reader + ", now(), '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
        }
        HttpResponse<String> found = as("sa3", "GET", "/api/search?kind=record-request&creator=" + reader, null);
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("\"id\":\"" + DEMAND_ONE + "\"") && !found.body().contains("00000000-0000-4000-8000-000000001364"), found.body());
    }

    @Test
    void aRecordDemandIsSavedAndOneWithoutItsCreatorIsRefused() throws Exception {
        // Without a creator the save is refused with 400, and the body names that field.
        HttpResponse<String> missing = as("sa3", "POST", "/api/record-demands", "{\"record\":\"" + BOOK_TWO + "\",\"department\":1}");
        assertEquals(400, missing.statusCode(), missing.body());
        assertTrue(missing.body().contains("creator"), missing.body());

        // The client supplies the id, so the saved row is checked by that id together with its
        // record and creator.
        HttpResponse<String> save = as("sa3", "POST", "/api/record-demands", "{\"id\":\"" + DEMAND_NEW + "\",\"record\":\"" + BOOK_ONE + "\",\"department\":1,"
                + "\"creator\":" + reader + ",\"createDate\":\"2026-12-13T01:00:00Z\",\"creationEventId\":\"00000000-0000-4000-8000-000000000001\"}");
        assertEquals(200, save.statusCode(), save.body());
        assertEquals(1, count("select count(*) from record_demand where id = '" + DEMAND_NEW + "' and record_id = '" + BOOK_ONE + "' and creator_uziv_id = " + reader));
    }

    @Test
    void placesOfTheProvenanceMapAreFoundByPlaceNameAndYears() throws Exception {
        // Sent without credentials. The place text sa followed by a space finds both Sa Brno and
        // Sa Praha, although its case differs from theirs.
        HttpResponse<String> both = program.send(RunningProgram.browser(), "POST", "/api/places-history", "{\"place\":\"sa \"}");
        assertEquals(200, both.statusCode(), both.body());
        assertTrue(both.body().contains("\"name\":\"Sa Library of the Castle\"") && both.body().contains("\"name\":\"Sa Library of the Chapter\""), both.body());

        // The range 1815 to 1850 takes the chapter, open since 1820 with no end, and leaves out
        // the castle, whose years stop at 1810. The chapter is shown with toYear null.
        HttpResponse<String> chapter = program.send(RunningProgram.browser(), "POST", "/api/places-history", "{\"name\":\"sa library\",\"yearRange\":{\"from\":1815,\"to\":1850}}");
        assertEquals(200, chapter.statusCode(), chapter.body());
        assertTrue(chapter.body().contains("\"fromYear\":1820,\"toYear\":null") && chapter.body().contains("Církevní knihovny"), chapter.body());
        assertTrue(!chapter.body().contains("Sa Library of the Castle"), chapter.body());

        HttpResponse<String> unknownType = program.send(RunningProgram.browser(), "POST", "/api/places-history", "{\"type\":[\"00000000-0000-0000-0000-000000000000\"]}");
        assertEquals(400, unknownType.statusCode(), unknownType.body());
    }

    @Test
    void aPlaceOfTheProvenanceMapIsFoundByItsLibraryTypeAndProfessionalTypeTogether() throws Exception {
        // Both filters must hold together. The castle has link rows for both ids and the chapter
        // for neither, so only the castle is found, shown with the texts of its two types.
        HttpResponse<String> castle = program.send(RunningProgram.browser(), "POST", "/api/places-history",
                "{\"type\":[\"b40a36a3-d2f1-4e6d-9872-4d8b586c22d1\"],\"professionalType\":[\"c895f851-1a7d-41a9-9470-b2e6b01542b8\"]}");
        assertEquals(200, castle.statusCode(), castle.body());
        assertTrue(castle.body().contains("\"name\":\"Sa Library of the Castle\"") && castle.body().contains("\"text\":\"Šlechtické knihovny\"")
                && castle.body().contains("\"text\":\"Lékařské knihovny\""), castle.body());
        assertTrue(!castle.body().contains("Sa Library of the Chapter"), castle.body());
    }

    @Test
    void aTendersDemandsAreShownAndATenderNotYetOpenedOnlyToStaff() throws Exception {
        // sa3 finds tender 1350 among the active tenders.
        HttpResponse<String> active = as("sa3", "GET", "/api/tenders?active=true", null);
        assertEquals(200, active.statusCode(), active.body());
        assertTrue(active.body().contains("\"name\":\"Sa tender of books\""), active.body());

        // sa1, who has no staff rows, still reads both demands of the open tender 1350.
        HttpResponse<String> demands = as("sa1", "GET", "/api/demands?tender=1350&offersScope=none", null);
        assertEquals(200, demands.statusCode(), demands.body());
        assertTrue(demands.body().contains("\"id\":\"1350_1\"") && demands.body().contains("\"id\":\"1350_2\"") && demands.body().contains("Sa book one"), demands.body());

        // Tender 1351's cas_zob is still 5 days ahead, so sa1 is refused with 403.
        HttpResponse<String> notOpened = as("sa1", "GET", "/api/demands?tender=1351&offersScope=none", null);
        assertEquals(403, notOpened.statusCode(), notOpened.body());
    }

    @Test
    void aTendersDemandsAreExportedAsCsv() throws Exception {
        // The export takes the tender id as object, and the file name comes in
        // Content-Disposition.
        HttpResponse<String> csv = as("sa3", "GET", "/export?object=1350&target=CsvFileTenderDemands", null);
        assertEquals(200, csv.statusCode(), csv.body());
        assertTrue(csv.headers().firstValue("Content-Disposition").orElse("").contains("tender-demands.csv"), csv.headers().toString());
        // Surrounding whitespace is stripped, and lines are split on LF with an optional CR, so
        // either line ending works. The header plus one line each for 1350_1 and 1350_2 make 3.
        String[] lines = csv.body().strip().split("\r?\n");
        assertEquals(3, lines.length, csv.body());
        assertTrue(lines[0].endsWith("Název;Autoři;Nakladatelé;Ročník;Rok vydání;ISBN/ISSN;Počet kusů;Elektronicky"), lines[0]);
        // The 3 between semicolons is the copy count of demand 1350_1. Titles appear as quoted
        // text.
        assertTrue(csv.body().contains("\"Sa book one\";") && csv.body().contains(";3;") && csv.body().contains("\"Sa book two\";"), csv.body());
    }

    @Test
    void theExportOfTheDemandsOfATenderThatIsNotThereIsNotFound() throws Exception {
        // 3949 lies in the range that start() clears and no test inserts it, so the export answers
        // 404 naming that id.
        HttpResponse<String> csv = as("sa3", "GET", "/export?object=3949&target=CsvFileTenderDemands", null);
        assertEquals(404, csv.statusCode(), csv.body());
        assertTrue(csv.body().contains("Tender was not found by 3949"), csv.body());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aTenderSavedByTheProgramIsShownAtOnce() throws Exception {
        // tender 3900 is shown (and so kept in the tender cache), then renamed by the program's tender saver
        assertTrue(as("sa3", "GET", "/api/tenders/3900", null).body().contains("\"name\":\"Nu tender\""));
        // Loaded through the program's own TenderLoader bean only to reuse its creator in the new
        // data.
        Tender tender = program.ctx.getBean(TenderLoader.class).getById(3900);
        Instant now = Instant.now();
        // Uses the same offsets from now as the seeded row, -10, -5, -1, +20 and +30 days in that
        // order, plus the 30 default days; only the name changes.
        program.ctx.getBean("tenderSaver", Saver.class).save(new Tender(new TenderData(3900, "Nu tender renamed", now.minus(10, ChronoUnit.DAYS),
                now.minus(5, ChronoUnit.DAYS), now.minus(1, ChronoUnit.DAYS), now.plus(20, ChronoUnit.DAYS), now.plus(30, ChronoUnit.DAYS), null, 30, tender.getCreator())));
        // The new name must be in the database and also in the active list. The list would fail if
        // it still served the copy the first GET left cached.
        assertEquals(1, count("select count(*) from pops_rizeni where id_rizeni = 3900 and nazev = 'Nu tender renamed'"));
        HttpResponse<String> after = as("sa3", "GET", "/api/tenders?active=true", null);
        assertTrue(after.body().contains("\"name\":\"Nu tender renamed\""), after.body());
    }

    @Test
    void aSupplierOffersOnceOnADemandAndWithdrawsTheOffer() throws Exception {
        // Price body shared by the requests below: 250 CZK, which the supplier's own view reads
        // back as 250.00.
        String price = ",\"price\":{\"amount\":250,\"currency\":{\"id\":\"CZK\",\"name\":\"Kč\"}}";
        HttpResponse<String> offer = as("sa2", "POST", "/api/offers", "{\"demandId\":\"1350_1\",\"quantity\":2" + price + ",\"note\":\"Sa offer\"}");
        assertEquals(200, offer.statusCode(), offer.body());
        assertTrue(offer.body().contains("\"demandId\":\"1350_1\"") && offer.body().contains("\"note\":\"Sa offer\""), offer.body());

        // A second offer by the same supplier on 1350_1 is refused with 403, even with a different
        // quantity.
        HttpResponse<String> again = as("sa2", "POST", "/api/offers", "{\"demandId\":\"1350_1\",\"quantity\":1" + price + "}");
        assertEquals(403, again.statusCode(), again.body());
        assertTrue(again.body().contains("There is offer for given demand already"), again.body());

        // Quantity 0 is refused with 400. The count then finds only the first offer under sa2's
        // record 1352; filtering on that record keeps out the offer sa4 makes on 1350_2 in another
        // test.
        HttpResponse<String> none = as("sa2", "POST", "/api/offers", "{\"demandId\":\"1350_2\",\"quantity\":0" + price + "}");
        assertEquals(400, none.statusCode(), none.body());
        assertEquals(1, count("select count(*) from pops_nabidky where fk_poptavky like '1350\\_%' and supplier_record_id = '00000000-0000-4000-8000-000000001352'"));

        // A supplier may read his own offers in single-supplier scope, but sa1 asking for sa2's
        // offers gets 403.
        HttpResponse<String> own = as("sa2", "GET", "/api/demands?tender=1350&offersScope=single-supplier&offersSupplier=" + supplier, null);
        assertEquals(200, own.statusCode(), own.body());
        assertTrue(own.body().contains("\"amount\":250.00"), own.body());
        HttpResponse<String> others = as("sa1", "GET", "/api/demands?tender=1350&offersScope=single-supplier&offersSupplier=" + supplier, null);
        assertEquals(403, others.statusCode(), others.body());

        // count() reads the offer's id here. Only one offer on 1350_1 exists, since sa4 offers on
        // 1350_2 only.
        int offerId = count("select id_nabidky from pops_nabidky where fk_poptavky = '1350_1'");
        // Only the supplier who offered may withdraw: sa1 gets 403 and sa2 gets 200. The row
        // stays, with cas_smazani set and fk_uziv_smaz set to sa2's id.
        assertEquals(403, as("sa1", "DELETE", "/api/offers/" + offerId, null).statusCode());
        assertEquals(200, as("sa2", "DELETE", "/api/offers/" + offerId, null).statusCode());
        assertEquals(1, count("select count(*) from pops_nabidky where id_nabidky = " + offerId + " and cas_smazani is not null and fk_uziv_smaz = " + supplier));
    }

    @Test
    void aSupplierConfirmsTheAgreementOfATender() throws Exception {
        // A GET confirms the agreement. The row is stored under sa2's company record 1352 with
        // type button, the style that applies while no AgreementStyle row exists.
        HttpResponse<String> confirmed = as("sa2", "GET", "/api/tenders/1350/agreements/confirm?supplier=" + supplier, null);
        assertEquals(200, confirmed.statusCode(), confirmed.body());
        assertEquals(1, count("select count(*) from pops_potvrzeni where fk_rizeni = 1350 and type = 'button' and confirm_date is not null "
                + "and supplier_record_id = '00000000-0000-4000-8000-000000001352'"));
    }

    @Test
    void aSupplierCompanyIsShownItsOfferingStepsWhereTheLibrarySetNoAgreementStyle() throws Exception {
        // no POPS AgreementStyle is set: the agreement is confirmed by a button
        HttpResponse<String> states = as("sa4", "GET", "/api/tenders/1350/offering-states?supplier=" + company, null);
        assertEquals(200, states.statusCode(), states.body());
        // Tender 1350 opened a day ago, so TENDER_START is done, and the steps include
        // AGREEMENT_CONFIRM.
        assertTrue(states.body().contains("{\"type\":\"TENDER_START\",\"done\":true") && states.body().contains("\"type\":\"AGREEMENT_CONFIRM\""), states.body());
    }

    @Test
    void aSupplierCompanysOfferNamesItsKindInWords() throws Exception {
        // sa4's offer names its company, Sa Other Ltd, with the institution type of its instituce
        // row. The offer stays in place until the next start() clears it.
        HttpResponse<String> offer = as("sa4", "POST", "/api/offers", "{\"demandId\":\"1350_2\",\"quantity\":1,\"price\":{\"amount\":550,\"currency\":{\"id\":\"CZK\",\"name\":\"Kč\"}}}");
        assertEquals(200, offer.statusCode(), offer.body());
        assertTrue(offer.body().contains("\"name\":\"Sa Other Ltd\",\"institutionType\":{\"id\":0,\"text\":\"Firma\"}"), offer.body());
    }

    @Test
    void aDemandWithoutItsOwnSupplyTimeIsToBeSuppliedInTheTendersDefaultDays() throws Exception {
        // demand 1351_1 of tender 1351 (30 days to supply by default) has no days of its own
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // urg_lhuta null gives demand 1351_1 no supply days of its own. start() removes it
            // through the fk_rizeni list.
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('1351_1', 1351, '" + BOOK_ONE + "', 1, 200.00, 300.00, null, 0)");
        }
        Instant end;
        // cas_kon is read back from the database rather than computed, because the insert's now()
        // differs from the test's clock.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("select cas_kon from pops_rizeni where id_rizeni = 1351")) {
            rs.next();
            end = rs.getTimestamp(1).toInstant();
        }
        HttpResponse<String> demands = as("sa3", "GET", "/api/demands?tender=1351&offersScope=none", null);
        assertEquals(200, demands.statusCode(), demands.body());
        // Expected deadline: cas_kon plus the tender's 30 default days, cut to midnight UTC and
        // written by Instant.toString. If cas_kon is 15:20 UTC on some day, the value is midnight
        // UTC 30 days after that day.
        assertTrue(demands.body().contains("\"getSupplyDeadline\":\"" + end.plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS) + "\""), demands.body());
    }

    @Test
    void aSupplierWithdrawingHisOfferAfterTheTenderEndedIsRefusedInWords() throws Exception {
        // Offer 1399 belongs to tender 3901, which ended two days ago. sa4 is refused with 403 and
        // a Czech message, and the offer keeps cas_smazani null.
        HttpResponse<String> withdrawal = as("sa4", "DELETE", "/api/offers/1399", null);
        assertEquals(403, withdrawal.statusCode(), withdrawal.body());
        assertTrue(withdrawal.body().contains("\"Přístup odepřen\""), withdrawal.body());
        assertEquals(1, count("select count(*) from pops_nabidky where id_nabidky = 1399 and cas_smazani is null"));
    }

    @Test
    void aSupplierDownloadsTheAgreementOfHisOffersWithTheDocumentsAuthors() throws Exception {
        // This GET as sa4 supplies the URI that the download path is resolved against.
        HttpResponse<String> tender = as("sa4", "GET", "/api/tenders/3902", null);
        HttpRequest original = HttpRequest.newBuilder(tender.uri().resolve("/api/tenders/3902/agreements/original?supplier=" + company))
                .header("Authorization", RunningProgram.basicAuthorization("sa4", "secret-sa")).GET().build();
        HttpResponse<byte[]> pdf = RunningProgram.browser().send(original, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, pdf.statusCode());
        String text;
        // The PDF is parsed with iText, and the program's own extractor pulls the text of every
        // page.
        try (PdfDocument document = new PdfDocument(new PdfReader(new ByteArrayInputStream(pdf.body())))) {
            text = new PdfTextExtractor(document).extractAllPages();
        }
        // 240,00 Kč is offer 1398's 2 copies at 120.00 each, in Czech decimal form. Title, author
        // and Tištěná must follow one another, and the text NativeText must not appear.
        assertTrue(text.contains("Sa book one Sa Author Tištěná") && text.contains("240,00 Kč") && !text.contains("NativeText"), text);
    }

    @Test
    void aSupplierWithoutACompanyIsShownNoOtherSuppliersOffersAsHisOwn() throws Exception {
        // sa5 is a supplier of his own, representing no company (no authority record); sa4 offered on demand 3902_1 (offer 1398)
        int sa5;
        // sa5 is rebuilt on every run, dodavatele and osoby first and then the user. He gets no
        // record_id and no instituce row.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            for (String table : new String[] {"dodavatele", "osoby"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in (select id_uziv from uzivatele where username = 'sa5')");
            }
            st.executeUpdate("delete from uzivatele where username = 'sa5'");
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) select 'Sa sa5', 'sa5 Sa', 'sa5', pwd, creation_event_id, activation_event_id from uzivatele where username = 'sa1'");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Sa', username from uzivatele where username = 'sa5'");
            st.executeUpdate("insert into dodavatele (fk_uziv) select id_uziv from uzivatele where username = 'sa5'");
        }
        sa5 = count("select id_uziv from uzivatele where username = 'sa5'");
        // Asking for his own offers on tender 3902, sa5 sees demand 3902_1 with an empty offers
        // list and without sa4's offer 1398.
        HttpResponse<String> own = as("sa5", "GET", "/api/demands?tender=3902&offersScope=single-supplier&offersSupplier=" + sa5, null);
        assertEquals(200, own.statusCode(), own.body());
        assertTrue(own.body().contains("\"id\":\"3902_1\"") && own.body().contains("\"offers\":[]") && !own.body().contains("\"id\":1398"), own.body());
    }

    @Test
    void aSupplierCompanyWithoutItsAuthorityRecordHasNotAddedTheOffersOfOthers() throws Exception {
        // sa6 is a supplier company without an authority record; sa4 offered on demand 3902_1 (offer 1398)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // sa6 is rebuilt the same way. He has an instituce row and a supplier row, but no
            // kataut_4 record, unlike sa4.
            for (String table : new String[] {"dodavatele", "instituce"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in (select id_uziv from uzivatele where username = 'sa6')");
            }
            st.executeUpdate("delete from uzivatele where username = 'sa6'");
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) select 'Sa sa6', 'sa6 Sa', 'sa6', pwd, creation_event_id, activation_event_id from uzivatele where username = 'sa1'");
            st.executeUpdate("insert into instituce (fk_uziv, nazev) select id_uziv, 'Sa Third Ltd' from uzivatele where username = 'sa6'");
            st.executeUpdate("insert into dodavatele (fk_uziv) select id_uziv from uzivatele where username = 'sa6'");
        }
        // OFFER_ADD must stay not done for sa6, even though sa4 holds offer 1398 on the same
        // tender.
        HttpResponse<String> states = as("sa6", "GET", "/api/tenders/3902/offering-states?supplier=" + count("select id_uziv from uzivatele where username = 'sa6'"), null);
        assertEquals(200, states.statusCode(), states.body());
        assertTrue(states.body().contains("{\"type\":\"TENDER_START\",\"done\":true") && states.body().contains("{\"type\":\"OFFER_ADD\",\"done\":false"), states.body());
    }

    @Test
    void aSupplierWhoHasNotYetSignedTheAgreementHeDownloadedOffersMoreAndIsToSignANewOne() throws Exception {
        // sa4 downloaded the agreement of tender 3904 to sign (its original, file 13904) and has not uploaded it signed
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // File 13904 holds three bytes, matching the velikost given, and serves as the
            // agreement that sa4 downloaded.
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, stav_zpracovani, data) values (13904, 'Nu agreement', 'agreement.pdf', 3, 0, 'pdf'::bytea)");
            // Confirmation nu3904 has type file-signing and an agreement file, but no confirm_date
            // and no signed file.
            st.executeUpdate("insert into pops_potvrzeni (id_potvrzeni, supplier_record_id, fk_rizeni, create_date, type, fk_fulltext_agreement) values ('nu3904', '00000000-0000-4000-8000-000000001353', 3904, now(), 'file-signing', 13904)");
        }
        // A new offer on 3904_1 must mark nu3904 deleted (delete_date set), so the agreement
        // downloaded earlier no longer counts.
        HttpResponse<String> offer = as("sa4", "POST", "/api/offers", "{\"demandId\":\"3904_1\",\"quantity\":1,\"price\":{\"amount\":120,\"currency\":{\"id\":\"CZK\",\"name\":\"Kč\"}}}");
        assertEquals(200, offer.statusCode(), offer.body());
        assertEquals(1, count("select count(*) from pops_potvrzeni where id_potvrzeni = 'nu3904' and delete_date is not null"));
    }

    @Test
    void aSupplierWhoDownloadsTheAgreementToSignAndUploadsItSignedIsShownItSigned() throws Exception {
        // the library has its suppliers sign the agreement as a file; sa4 offered on demand 3904_1 of tender 3904 (offer 1397)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Offer 1397 gives sa4 something to sign for on tender 3904. The AgreementStyle row
            // switches the library to file signing until the finally block removes it.
            st.executeUpdate("insert into pops_nabidky (id_nabidky, fk_poptavky, fk_uziv, supplier_record_id, poc_dodatelnych, cena_jedn, cas) select 1397, '3904_1', id_uziv, '00000000-0000-4000-8000-000000001353', 1, 120.00, now() - interval '1 hour' from uzivatele where username = 'sa4'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('POPS', 'AgreementStyle', 1, 'file-signing')");
        }
        // Caches are invalidated so the program reads the new AgreementStyle. The finally block
        // invalidates again after removing it, so later tests get the button style back.
        as("su", "GET", "/api/cache/invalidate-all", null);
        try {
            // original() downloads the agreement and uploadSigned() signs and posts it. Afterwards
            // both AGREEMENT_FILE_DOWNLOAD and SIGNED_AGREEMENT_FILE_UPLOAD must be done.
            HttpResponse<String> uploaded = uploadSigned(3904, original(3904));
            assertEquals(200, uploaded.statusCode(), uploaded.body());

            HttpResponse<String> states = as("sa4", "GET", "/api/tenders/3904/offering-states?supplier=" + company, null);
            assertTrue(states.body().contains("{\"type\":\"AGREEMENT_FILE_DOWNLOAD\",\"done\":true") && states.body().contains("{\"type\":\"SIGNED_AGREEMENT_FILE_UPLOAD\",\"done\":true"), states.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'POPS' and fk_klic = 'AgreementStyle'");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aSupplierUploadingTheAgreementHeHasNotSignedIsToldSoInWords() throws Exception {
        // the library has its suppliers sign the agreement as a file; sa4 offered on demand 3916_1 of tender 3916 (offer 1389)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Tender 3916, with demand 3916_1 and offer 1389, is set up like tender 3904, but here
            // the agreement goes back unsigned.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3916, 'Nu tender unsigned', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('3916_1', 3916, '" + BOOK_ONE + "', 2, 100.00, 150.00, 14, 0)");
            st.executeUpdate("insert into pops_nabidky (id_nabidky, fk_poptavky, fk_uziv, supplier_record_id, poc_dodatelnych, cena_jedn, cas) select 1389, '3916_1', id_uziv, '00000000-0000-4000-8000-000000001353', 1, 120.00, now() - interval '1 hour' from uzivatele where username = 'sa4'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('POPS', 'AgreementStyle', 1, 'file-signing')");
        }
        as("su", "GET", "/api/cache/invalidate-all", null);
        try {
            // The downloaded bytes go back unchanged through upload(), without a signature.
            HttpResponse<String> uploaded = upload(3916, original(3916));
            // The answer says in Czech that the PDF file is not electronically signed, without the
            // raw text file.Pdf. No confirmation of tender 3916 gets a confirm_date or a signed
            // file.
            assertTrue(uploaded.body().contains("Soubor PDF není elektronicky podepsán") && !uploaded.body().contains("file.Pdf"), uploaded.body());
            assertEquals(0, count("select count(*) from pops_potvrzeni where fk_rizeni = 3916 and (confirm_date is not null or fk_fulltext_signed_agreement is not null)"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'POPS' and fk_klic = 'AgreementStyle'");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aDateAndTimeSetInAFieldOfARecordIsShownWithItsTimeWhenTheRecordIsOpenedAgain() throws Exception {
        // fond 1365 (title 245 $a, date and time of acquisition 1365 $a) and its record Sa dated book
        String book = "00000000-0000-4000-8000-000000001365";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // entry_field_type_id d245.a makes the title subfield the fond's entry field.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1365, 'Sa dated books', 1365, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // d1365.a is a DATETIME subfield. on conflict do nothing keeps any field types that
            // already exist and lets the insert pass; these rows are not removed in finally.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d1365', 'Sa acquisition', 'TEXT', 0, true, 1, 'physical'), ('d1365.a', 'Sa acquired at', 'DATETIME', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Style 1365, with the same id as the fond, places 245 and its $a first, then 1365 and
            // its $a.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1365, 245, '', 1, 0, 3, 0), (1365, 245, 'a', 1, 1, 3, 0), (1365, 1365, '', 2, 0, 3, 0), (1365, 1365, 'a', 2, 1, 3, 0)");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('" + book + "', 1365, 'Sa dated book', 1365, 'sa dated book', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('" + book + "', 1365)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + book + "', 1, '00000000-0000-4000-8000-000000000001')");
            // Only the title is stored in record_field. The acquisition subfield starts empty and
            // is set over HTTP.
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('" + book + "', 'd245', 0, 'a', 0, 'Sa dated book', true, now())");
        }
        try {
            // The requests below go through the client program.signedIn gives for su rather than
            // through as().
            HttpClient admin = program.signedIn("su", "secret-sa");
            program.send(admin, "GET", "/api/cache/invalidate-all", null);
            // %23 is the URL-encoded #, so the path names field d1365#0.a#0. The answer must echo
            // the UTC value unchanged.
            HttpResponse<String> set = program.send(admin, "POST", "/api/records/v2/" + book + "/fields/d1365%230.a%230", "{\"value\":\"2026-03-05T13:30:00Z\"}");
            assertTrue(set.statusCode() == 200 && set.body().contains("\"value\":\"2026-03-05T13:30:00Z\""), set.body());
            // The caches are invalidated again between setting and reopening, so the record is
            // loaded afresh.
            program.send(admin, "GET", "/api/cache/invalidate-all", null);
            HttpResponse<String> opened = program.send(admin, "POST", "/api/record-editations", "{\"subkind\":\"document\",\"record\":\"" + book + "\"}");
            // Reopened, the subfield text must show the value with its time, an hour after the UTC
            // time sent, and not the date alone.
            assertTrue(opened.body().contains("\"typeId\":\"d1365.a\",\"fieldTypeText\":\"Sa acquired at\",\"fields\":[],\"text\":\"5.3.2026 14:30:00\""), opened.body());
        } finally {
            // record_field, record_holding and kat1_4 go before record, then the style and the
            // fond.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                for (String table : new String[] {"record_field", "record_holding", "kat1_4"}) {
                    st.executeUpdate("delete from " + table + " where record_id = '" + book + "'");
                }
                st.executeUpdate("delete from record where id = '" + book + "'");
                st.executeUpdate("delete from styly where id_styl = 1365");
                st.executeUpdate("delete from def_fond where id_fond = 1365");
            }
        }
    }

    @Test
    void theCopiesOfATitleAreListedWhereTheLibrarySortsThemByTheirAvailability() throws Exception {
        // the library sorts the copies by their availability (OPAC_EXEMP ExemplarSorting DOSTUPNOST), a property of the copies as shown
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Added for department 1 for this request only. The finally block removes it, and
            // caches are invalidated around both changes.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'ExemplarSorting', 1, 'DOSTUPNOST')");
        }
        HttpResponse<String> copies;
        try {
            as("su", "GET", "/api/cache/invalidate-all", null);
            // Listed without credentials through the browser client.
            copies = program.send(RunningProgram.browser(), "GET", "/api/exemplars?document=" + BOOK_TWO, null);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExemplarSorting'");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
        assertEquals(200, copies.statusCode(), copies.body());
        // Checks only that copy 1351 is listed under this sorting.
        assertTrue(copies.body().contains("\"signature\":\"Sa S 1351\""), copies.body());
    }

    @Test
    void theCopiesOfATitleAreListedFromTheCheapestWhereTheLibrarySortsThemByTheirPrice() throws Exception {
        // the library sorts the copies by their price (OPAC_EXEMP ExemplarSorting CENA); book two's copies cost 100, 20, 3 and 50 CZK
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'ExemplarSorting', 1, 'CENA')");
            // The prices 100, 20, 3 and 50 go to exemplars 1351, 1354, 1355 and 1356. The finally
            // block sets cena back to null.
            st.executeUpdate("update kat1_5 set cena = case id_ex when 1351 then 100 when 1354 then 20 when 1355 then 3 else 50 end where id_ex in (1351, 1354, 1355, 1356)");
        }
        String copies;
        try {
            as("su", "GET", "/api/cache/invalidate-all", null);
            copies = program.send(RunningProgram.browser(), "GET", "/api/exemplars?document=" + BOOK_TWO, null).body();
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExemplarSorting'");
                st.executeUpdate("update kat1_5 set cena = null where id_ex in (1351, 1354, 1355, 1356)");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
        // The cheapest copy must come first: 1355 (3), 1354 (20), 1356 (50), 1351 (100), compared
        // by position in the JSON. three >= 0 also proves that 1355 is listed.
        int three = copies.indexOf("\"signature\":\"Sa S 1355\"");
        int twenty = copies.indexOf("\"signature\":\"Sa S 1354\"");
        int fifty = copies.indexOf("\"signature\":\"Sa S 1356\"");
        int hundred = copies.indexOf("\"signature\":\"Sa S 1351\"");
        assertTrue(three >= 0 && three < twenty && twenty < fifty && fifty < hundred, copies);
    }

    @Test
    void aRenamedReaderCategoryKeepsItsPlaceInTheLibrarysOrderOfCategories() throws Exception {
        // the library orders its reader categories (def_ctenkat poradi), adults at 1350; the administrator adds the children's category (no order
        // yet, so after the ordered ones) and renames the adults' category
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // SAA is inserted directly with poradi 1350. SAB comes only through the API, without
            // an order.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('SAA', 'Sa adults', 1350, true, true, false)");
        }
        String categories;
        try {
            as("su", "GET", "/api/cache/invalidate-all", null);
            // Tail shared by both category bodies; only the id and name differ.
            String category = ",\"registrationFee\":0,\"registrationDurationMonths\":12,\"lendingAllowed\":true,\"remindingActive\":true,\"groupable\":false}";
            HttpResponse<String> added = as("su", "POST", "/api/reader-categories", "{\"id\":\"SAB\",\"name\":\"Sa children\"" + category);
            // Renaming SAA goes through the same POST as adding SAB, and both must answer 200.
            HttpResponse<String> renamed = as("su", "POST", "/api/reader-categories", "{\"id\":\"SAA\",\"name\":\"Sa grown-ups\"" + category);
            assertTrue(added.statusCode() == 200 && renamed.statusCode() == 200, added.body() + renamed.body());
            categories = as("su", "GET", "/api/reader-categories", null).body();
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The def_ctenkat_bud rows of both categories go before the categories themselves.
                st.executeUpdate("delete from def_ctenkat_bud where fk_ctenkat in ('SAA', 'SAB')");
                st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('SAA', 'SAB')");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
        // SAA must still be listed before SAB, under its new name.
        int adults = categories.indexOf("\"id\":\"SAA\"");
        int children = categories.indexOf("\"id\":\"SAB\"");
        assertTrue(categories.contains("Sa grown-ups") && adults >= 0 && adults < children, categories);
    }

    @Test
    void aNewCopyOfATitleIsOfferedTheTitlesSignatureWhereTheLibraryUsesTitleSignatures() throws Exception {
        // the library gives all copies of a title its signature (EXEMP POUZIVATTITULOVESIGNATURY); book two has SAQ03 of the fond's sequence SAQ, which has given SAQ01..SAQ07
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Same sequence as in the other signature tests: last number 7, width 2.
            st.executeUpdate("insert into def_sign_rady (id_sign, fk_dokfond, sign_pref, sign_telo, sign_delka, sign_suff) values (1350, 1350, 'SAQ', 7, 2, null)");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(1359, '" + BOOK_TWO + "', 1351, 1, 1350, 1350, 1350, 'SA-1359', 'SAQ03', 'SA1359', 1, now(), 0)");
            // Set only for the two requests below. The finally block removes it together with the
            // extra copy and sequence, then invalidates the caches.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EXEMP', 'POUZIVATTITULOVESIGNATURY', 1, 'true')");
        }
        String exemplar = "\"department\":1,\"location\":1350,\"loanCategory\":\"SA\",\"thematicGroup\":\"SA\",\"acquisitionWay\":\"SA\","
                + "\"creationDate\":\"2026-12-01T00:00:00Z\",\"status\":1350,\"account\":\"SA1\",\"quantity\":1";
        String copy;
        String newTitle;
        try {
            as("su", "GET", "/api/cache/invalidate-all", null);
            copy = as("su", "POST", "/api/exemplars/identifiers", "{\"document\":\"" + BOOK_TWO + "\"," + exemplar + "}").body();
            newTitle = as("su", "POST", "/api/exemplars/identifiers", "{\"document\":\"" + BOOK_ONE + "\"," + exemplar + "}").body();
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from kat1_5 where id_ex = 1359");
                st.executeUpdate("delete from def_sign_rady where id_sign = 1350");
                st.executeUpdate("delete from ini_file where fk_sekce = 'EXEMP' and fk_klic = 'POUZIVATTITULOVESIGNATURY'");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
        // Book two's new copy repeats its title's SAQ03. Book one, with no copy yet, gets the
        // sequence's next number, SAQ08.
        assertTrue(copy.contains("\"signature\":\"SAQ03\""), copy);
        assertTrue(newTitle.contains("\"signature\":\"SAQ08\""), newTitle);
    }


    @Test
    void aNewTitleIsNotOfferedTheNextSignatureOfTheSequenceWhereACopyOfAnotherTitleHasItAlready() throws Exception {
        // the fond's signature sequence SAQ has given SAQ01..SAQ07; a copy of book two was given SAQ08 by hand (exemplar 1363)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // sign_telo is 7 again, so without the copy added by hand the next number would be
            // SAQ08.
            st.executeUpdate("insert into def_sign_rady (id_sign, fk_dokfond, sign_pref, sign_telo, sign_delka, sign_suff) values (1350, 1350, 'SAQ', 7, 2, null)");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(1363, '" + BOOK_TWO + "', 1351, 1, 1350, 1350, 1350, 'SA-1363', 'SAQ08', 'SA1363', 1, now(), 0)");
        }
        String exemplar = "\"department\":1,\"location\":1350,\"loanCategory\":\"SA\",\"thematicGroup\":\"SA\",\"acquisitionWay\":\"SA\","
                + "\"creationDate\":\"2026-12-01T00:00:00Z\",\"status\":1350,\"account\":\"SA1\",\"quantity\":1";
        String newTitle;
        try {
            newTitle = as("su", "POST", "/api/exemplars/identifiers", "{\"document\":\"" + BOOK_ONE + "\"," + exemplar + "}").body();
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from kat1_5 where id_ex = 1363");
                st.executeUpdate("delete from def_sign_rady where id_sign = 1350");
            }
        }
        // SAQ08 is already taken by exemplar 1363, so the offer moves on to SAQ09.
        assertTrue(newTitle.contains("\"signature\":\"SAQ09\""), newTitle);
    }

    @Test
    void aSupplierWhoDownloadsTheAgreementTwiceAndUploadsTheLastOneSignedIsShownItSigned() throws Exception {
        // the library has its suppliers sign the agreement as a file; sa4 offered on demand 3911_1 of tender 3911 (offer 1396)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Tender 3911, with demand 3911_1 and offer 1396, is set up like tender 3904.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3911, 'Nu tender signed twice', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('3911_1', 3911, '" + BOOK_ONE + "', 2, 100.00, 150.00, 14, 0)");
            st.executeUpdate("insert into pops_nabidky (id_nabidky, fk_poptavky, fk_uziv, supplier_record_id, poc_dodatelnych, cena_jedn, cas) select 1396, '3911_1', id_uziv, '00000000-0000-4000-8000-000000001353', 1, 120.00, now() - interval '1 hour' from uzivatele where username = 'sa4'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('POPS', 'AgreementStyle', 1, 'file-signing')");
        }
        as("su", "GET", "/api/cache/invalidate-all", null);
        try {
            // The bytes of the first download are dropped. The second download is signed and
            // uploaded, and must be accepted as the agreement that counts.
            original(3911);
            HttpResponse<String> uploaded = uploadSigned(3911, original(3911));
            assertEquals(200, uploaded.statusCode(), uploaded.body());
            HttpResponse<String> states = as("sa4", "GET", "/api/tenders/3911/offering-states?supplier=" + company, null);
            assertTrue(states.body().contains("{\"type\":\"SIGNED_AGREEMENT_FILE_UPLOAD\",\"done\":true"), states.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'POPS' and fk_klic = 'AgreementStyle'");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aSupplierCompanyWithoutItsAuthorityRecordConfirmingATendersAgreementDoesNotConfirmAnotherSuppliersAgreement() throws Exception {
        // sa7 is a supplier company without an authority record; sa4 confirmed his agreement of tender 3912 an hour ago
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // sa7 is rebuilt as a supplier company with an instituce row but no kataut_4 record.
            for (String table : new String[] {"dodavatele", "instituce"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in (select id_uziv from uzivatele where username = 'sa7')");
            }
            st.executeUpdate("delete from uzivatele where username = 'sa7'");
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) select 'Sa sa7', 'sa7 Sa', 'sa7', pwd, creation_event_id, activation_event_id from uzivatele where username = 'sa1'");
            st.executeUpdate("insert into instituce (fk_uziv, nazev) select id_uziv, 'Sa Fourth Ltd' from uzivatele where username = 'sa7'");
            st.executeUpdate("insert into dodavatele (fk_uziv) select id_uziv from uzivatele where username = 'sa7'");
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3912, 'Nu tender confirmed', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            // nu3912 is sa4's confirmation of tender 3912, made an hour ago with confirm_date set.
            st.executeUpdate("insert into pops_potvrzeni (id_potvrzeni, supplier_record_id, fk_rizeni, create_date, confirm_date, type) values ('nu3912', '00000000-0000-4000-8000-000000001353', 3912, now() - interval '1 hour', now() - interval '1 hour', 'button')");
        }
        // sa7 confirms with his own user id. The answer must not carry sa4's record 1353, and
        // nu3912's confirm_date must still be over 30 minutes old, so it was not overwritten.
        HttpResponse<String> confirmed = as("sa7", "GET", "/api/tenders/3912/agreements/confirm?supplier=" + count("select id_uziv from uzivatele where username = 'sa7'"), null);
        assertTrue(!confirmed.body().contains("00000000-0000-4000-8000-000000001353"), confirmed.body());
        assertEquals(1, count("select count(*) from pops_potvrzeni where id_potvrzeni = 'nu3912' and confirm_date < now() - interval '30 minutes'"));
    }

    @Test
    void aSupplierWhoDownloadedTheAgreementTwiceAndThenOffersMoreIsToDownloadANewOne() throws Exception {
        // the library has its suppliers sign the agreement as a file; sa4 offered on demand 3913_1 of tender 3913 (offer 1394), not yet on 3913_2
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Tender 3913 has two demands. sa4 has offered only on 3913_1 so far.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3913, 'Nu tender offered more', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('3913_1', 3913, '" + BOOK_ONE + "', 2, 100.00, 150.00, 14, 0), ('3913_2', 3913, '" + BOOK_TWO + "', 1, 100.00, 150.00, 14, 0)");
            st.executeUpdate("insert into pops_nabidky (id_nabidky, fk_poptavky, fk_uziv, supplier_record_id, poc_dodatelnych, cena_jedn, cas) select 1394, '3913_1', id_uziv, '00000000-0000-4000-8000-000000001353', 1, 120.00, now() - interval '1 hour' from uzivatele where username = 'sa4'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('POPS', 'AgreementStyle', 1, 'file-signing')");
        }
        as("su", "GET", "/api/cache/invalidate-all", null);
        try {
            // Two downloads are followed by an offer on 3913_2. OFFER_ADD must then be done, while
            // AGREEMENT_FILE_DOWNLOAD is open again.
            original(3913);
            original(3913);
            HttpResponse<String> offer = as("sa4", "POST", "/api/offers", "{\"demandId\":\"3913_2\",\"quantity\":1,\"price\":{\"amount\":120,\"currency\":{\"id\":\"CZK\",\"name\":\"Kč\"}}}");
            assertEquals(200, offer.statusCode(), offer.body());
            HttpResponse<String> states = as("sa4", "GET", "/api/tenders/3913/offering-states?supplier=" + company, null);
            assertTrue(states.body().contains("{\"type\":\"OFFER_ADD\",\"done\":true") && states.body().contains("{\"type\":\"AGREEMENT_FILE_DOWNLOAD\",\"done\":false"), states.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'POPS' and fk_klic = 'AgreementStyle'");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aLibrarianOrderingAReadersSuggestionSavesItWithItsOrderItem() throws Exception {
        // the reader's suggestion 1367 of book two, not yet ordered; the librarian orders it by order item 1351
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Suggestion 1367 is inserted without fk_polobj. The save below names orderItem 1351.
            st.executeUpdate("insert into record_demand (id, record_id, department_id, creator_uziv_id, creation_date, creation_event_id) values ('00000000-0000-4000-8000-000000001367', '" + BOOK_TWO + "', 1, " + reader + ", now(), '00000000-0000-4000-8000-000000000001')");
        }
        HttpResponse<String> save = as("sa3", "POST", "/api/record-demands", "{\"id\":\"00000000-0000-4000-8000-000000001367\",\"record\":\"" + BOOK_TWO + "\",\"department\":1,\"orderItem\":1351,"
                + "\"creator\":" + reader + ",\"createDate\":\"2026-12-13T01:00:00Z\",\"creationEventId\":\"00000000-0000-4000-8000-000000000001\"}");
        assertEquals(200, save.statusCode(), save.body());
        // Read back, the suggestion shows order item 1351.
        assertTrue(as("sa3", "GET", "/api/record-demands/00000000-0000-4000-8000-000000001367", null).body().contains("\"orderItem\":{\"id\":1351"));
    }

    @Test
    void aSupplierOfALibraryKeepingItsFilesInABlobDirectoryDownloadsTheAgreementToSignAndUploadsItSigned() throws Exception {
        // the library keeps file data in a blob directory and has its suppliers sign the agreement as a file; sa4 offered on demand 3917_1 of tender 3917 (offer 1386)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Tender 3917, with demand 3917_1 and offer 1386, is set up like tender 3904.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 3917, 'Nu tender of blobs', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'sa3'");
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values ('3917_1', 3917, '" + BOOK_ONE + "', 2, 100.00, 150.00, 14, 0)");
            st.executeUpdate("insert into pops_nabidky (id_nabidky, fk_poptavky, fk_uziv, supplier_record_id, poc_dodatelnych, cena_jedn, cas) select 1386, '3917_1', id_uziv, '00000000-0000-4000-8000-000000001353', 1, 120.00, now() - interval '1 hour' from uzivatele where username = 'sa4'");
            // RunningProgram.insertSettings writes the agreement style and both file settings
            // together. The blob directory is a fresh one from Files.createTempDirectory.
            RunningProgram.insertSettings(connection, new String[][] {{"POPS", "AgreementStyle", "file-signing"}, {"file", "blobDirEnabled", "true"}, {"file", "blobDir", java.nio.file.Files.createTempDirectory("sa-blobs").toString()}}, null);
        }
        as("su", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> uploaded = uploadSigned(3917, original(3917));
            assertEquals(200, uploaded.statusCode(), uploaded.body());
            // Reads the key of the signed file from the confirmation that has both files and a
            // confirm_date. The file served under /files/ must start with %PDF, the PDF header.
            int signed = count("select fk_fulltext_signed_agreement from pops_potvrzeni where fk_rizeni = 3917 and confirm_date is not null and fk_fulltext_agreement is not null");
            assertTrue(as("su", "GET", "/files/" + signed, null).body().startsWith("%PDF"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Both file settings and the agreement style are removed, then caches are
                // invalidated, so later tests store files as before.
                st.executeUpdate("delete from ini_file where fk_sekce = 'POPS' and fk_klic = 'AgreementStyle'");
                st.executeUpdate("delete from ini_file where fk_sekce = 'file' and fk_klic in ('blobDirEnabled', 'blobDir') and fk_pujc = 1");
            }
            as("su", "GET", "/api/cache/invalidate-all", null);
        }
    }
}
