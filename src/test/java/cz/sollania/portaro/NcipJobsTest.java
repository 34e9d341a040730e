/*
 * Seeds a database with one reader, his reader category and loan rules, and two records that each
 * hold a single copy, then starts the program once and runs the NCIP tests against that shared
 * state. Two tests POST XML over HTTP to the running server's /ncip path and read the problem it
 * answers. The other tests skip HTTP: they build a JaxbXmlMessageHandler directly around a handler
 * bean taken from the running context, or around a lambda, and pass it the message text to
 * unmarshal, handle and marshal back. start cleans, seeds and then starts the program; stop closes
 * the program and cleans again.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.TestingTranslator;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.ExceptionHandlingProxyHandler;
import cz.sollania.portaro.ncip.JaxbXmlMessageHandler;
import cz.sollania.portaro.ncip.ProblemCreator;
import cz.sollania.portaro.ncip.handler.NcipHandler;
import cz.sollania.portaro.ncip.handler.UnwrappingHandler;
import cz.sollania.portaro.ncip.schema.LookupUserResponse;

/**
 * The NCIP responder (097/098, NcipConfig) at portaro.ncip.path of the start: a LookupUser POSTed as
 * XML. The module is licence-gated (feature ncip-server), so without a licence the answer is the
 * NCIP Problem the code sends; a malformed message answers a problem too. Fixture ids 2700-2749.
 */
class NcipJobsTest {

    /**
     * Base message for every test. The other tests cut it just before "<ns1:LookupUser>" to reuse
     * its XML declaration and opening root element, then append their own body and closing root
     * tag. The username nc2700 and password nc-secret match the seeded user and the password hash
     * that start stores for him.
     */
    private static final String LOOKUP_USER = """
            <?xml version="1.0" encoding="UTF-8"?>
            <ns1:NCIPMessage xmlns:ns1="http://www.niso.org/2008/ncip" ns1:version="http://www.niso.org/schemas/ncip/v2_02/ncip_v2_02.xsd">
              <ns1:LookupUser>
                <ns1:AuthenticationInput>
                  <ns1:AuthenticationInputData>nc2700</ns1:AuthenticationInputData>
                  <ns1:AuthenticationDataFormatType>text/plain</ns1:AuthenticationDataFormatType>
                  <ns1:AuthenticationInputType>Username</ns1:AuthenticationInputType>
                </ns1:AuthenticationInput>
                <ns1:AuthenticationInput>
                  <ns1:AuthenticationInputData>nc-secret</ns1:AuthenticationInputData>
                  <ns1:AuthenticationDataFormatType>text/plain</ns1:AuthenticationDataFormatType>
                  <ns1:AuthenticationInputType>Password</ns1:AuthenticationInputType>
                </ns1:AuthenticationInput>
                <ns1:UserElementType>Name Information</ns1:UserElementType>
                <ns1:LoanedItemsDesired/>
              </ns1:LookupUser>
            </ns1:NCIPMessage>""";

    /**
     * Record ids of the two seeded records; their last digits match each record's id_zaz (2701,
     * 2702). clean and the RequestItem query find the rows by these values.
     */
    private static final String BOOK = "00000000-0000-4000-8000-000000002701";
    private static final String BOOK2 = "00000000-0000-4000-8000-000000002702";

    /**
     * Started once in start and shared by every test. Its ctx gives the server port for post and
     * the handler beans for the direct tests.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // Cleaning first removes rows left by an earlier run that stopped before stop, so the
        // inserts below do not collide with them.
        clean();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Every seeded row that takes a creation or activation event uses this same event id.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(2700, 'Nc Reader', 'Reader Nc', 'nc2700', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // The given name and surname the name test expects come from this row. The display
            // names above contain "Reader", which the licence test checks never appears in its
            // answer.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2700, 'Nc', 'Reader')");
            // nc2700 is a reader of the root department who signs in by NCIP with his password
            st.executeUpdate("update uzivatele set pwd = '" + new BCryptPasswordEncoder().encode("nc-secret") + "' where id_uziv = 2700");
            // Reader category NC. The reader row and the loan rule row refer to it, so clean
            // deletes it only after both of those.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('NC', 'Nc reader', 2700, true, true, false)");
            // The reader's barcode NCR2700 is the value the RenewItem test sends as a Barcode
            // identifier. Registration runs from 10 days ago to 300 days ahead, the reader is
            // enabled and not blocked, and department 1 is his.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (2700, 'NC', 1, 'NCR2700', current_date - 10, current_date + 300, true, false, '0', '0')");
            // Links the reader to department 1, the same department the direct tests pass to
            // handleMessage.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2700, 1)");
            // Sets the ncip userIdentifier setting to 'id' for department 1. The RequestItem test
            // then names the reader by his numeric id 2700.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('ncip', 'userIdentifier', 1, 'id')");
            // The value 2700 is the id of the seeded status that both copies carry.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'ExportableExemplarStatuses', 1, '2700')");
            // a record with one copy on the shelf (2701) that nc2700 may borrow
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                    + "values (2700, 'Nc books', 2700, false, true, false, true, true, true, false, false, false, 'standard')");
            // Status 2700 has je_vypuc and je_reze set. Both copies use it, and the setting above
            // lists it.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (2700, 'Nc lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (2700, 'Nc store', 'NCS', 2700)");
            // Loan category NC7, which both copies carry. The next row pairs it with reader
            // category NC, with lending and reservation enabled.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('NC7', 'Nc loan', 2700, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp) values ('NC', 'NC7', true, true, 30, 2, 5.00, 10)");
            // These three NC7 code rows exist because each copy row refers to them through
            // fk_temskup, fk_zpnab and fk_uctu.
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('NC7', 'Nc themes', 2700)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('NC7', 'Nc purchase', 2700)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('NC7', 'Nc account', 2700, false)");
            // The first record, in fond 2700, with id_zaz 2701.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('" + BOOK + "', 2700, 'Nc book', 2701, 'nc book', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + BOOK + "', 2701, 'Nc Author', 2020)");
            // Holds the record in department 1, the department the reader belongs to.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK + "', 1, '00000000-0000-4000-8000-000000000001')");
            // The copy has id_ex 2701, barcode NC2701 and one piece. It lies in location 2700,
            // with status 2700 and loan category NC7.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                    + "(2701, '" + BOOK + "', 2701, 1, 2700, 2700, 2700, 'NC7', 'NC-2701', 'Nc S 2701', 'NC2701', 1, now(), 0, 'NC7', 'NC7', 'NC7')");
            // a second record with one copy (2702)
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('" + BOOK2 + "', 2700, 'Nc book two', 2702, 'nc book two', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // The second record mirrors the first: fond 2700, id_zaz 2702, and one copy with id_ex
            // 2702 in the same location and status.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + BOOK2 + "', 2702, 'Nc Author', 2021)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK2 + "', 1, '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                    + "(2702, '" + BOOK2 + "', 2702, 1, 2700, 2700, 2700, 'NC7', 'NC-2702', 'Nc S 2702', 'NC2702', 1, now(), 0, 'NC7', 'NC7', 'NC7')");
        }
        // Started only after all fixture rows are written, so they are in place before any request
        // reaches the server.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // program stays null if start failed before or during startup. Close is skipped then, but
        // clean still removes whatever was seeded.
        if (program != null) {
            program.close();
        }
        clean();
    }

    /**
     * Deletes rows that refer to others before the rows they refer to. Loans go first, then
     * copies, then holdings, catalogue rows and records. The code tables the copies use come next,
     * then the reader links and reader rows, then the reader category, and users last. Each delete
     * is limited to fixture ids, so running it on an already clean database deletes nothing.
     */
    private static void clean() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'ncip' and fk_klic = 'userIdentifier'");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExportableExemplarStatuses' and fk_pujc = 1");
            // Removes loan or request rows, such as the one the RequestItem test creates, found by
            // reader, by copy id range or by either record.
            st.executeUpdate("delete from vypuc2 where fk_uziv_cten between 2700 and 2749 or fk_ex between 2700 and 2749 or record_id in ('" + BOOK + "', '" + BOOK2 + "')");
            st.executeUpdate("delete from kat1_5 where id_ex between 2700 and 2749");
            st.executeUpdate("delete from record_holding where record_id in ('" + BOOK + "', '" + BOOK2 + "')");
            st.executeUpdate("delete from kat1_4 where record_id in ('" + BOOK + "', '" + BOOK2 + "')");
            st.executeUpdate("delete from record where id in ('" + BOOK + "', '" + BOOK2 + "')");
            st.executeUpdate("delete from def_ctenvyp where fk_ctenkat = 'NC'");
            st.executeUpdate("delete from def_vypkat where id_vypkat = 'NC7'");
            st.executeUpdate("delete from def_temskup where id_temskup = 'NC7'");
            st.executeUpdate("delete from def_zpnab where id_zpnab = 'NC7'");
            st.executeUpdate("delete from def_ucty where id_uctu = 'NC7'");
            st.executeUpdate("delete from def_status where id_status = 2700");
            st.executeUpdate("delete from def_lokace where id_lokace = 2700");
            st.executeUpdate("delete from def_fond where id_fond = 2700");
            // The reader's department link goes before the reader row it belongs to.
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 2700 and 2749");
            st.executeUpdate("delete from ctenari where fk_uziv between 2700 and 2749");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'NC'");
            st.executeUpdate("delete from osoby where fk_uziv between 2700 and 2749");
            st.executeUpdate("delete from uzivatele where id_uziv between 2700 and 2749");
        }
    }

    /**
     * Builds the URL from local.server.port, the port the running server reports, and sends the
     * XML as application/xml. It uses a new client for each call and no timeout.
     */
    private HttpResponse<String> post(String xml) throws Exception {
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/ncip"))
                .header("Content-Type", "application/xml")
                .POST(HttpRequest.BodyPublishers.ofString(xml))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aLookupUserWithoutTheNcipLicenceAnswersTheNotEnabledProblem() throws Exception {
        HttpResponse<String> response = post(LOOKUP_USER);

        // A problem still comes back with HTTP 200. The body is passed as the failure message so a
        // wrong answer is visible.
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/xml"));
        assertTrue(response.body().contains("<ns1:ProblemType>Service is not supported</ns1:ProblemType>"), response.body());
        assertTrue(response.body().contains("<ns1:ProblemDetail>Module NCIP is not enabled on this server</ns1:ProblemDetail>"), response.body());
        // Without the licence the answer carries no LookupUser response and none of the reader's
        // data.
        assertFalse(response.body().contains("LookupUserResponse"), response.body());
        assertFalse(response.body().contains("Reader"), response.body());
    }

    @Test
    void aMalformedMessageAnswersAnUnmarshalProblem() throws Exception {
        // The message is cut off with its elements unclosed, so it cannot be parsed.
        HttpResponse<String> response = post("<ns1:NCIPMessage xmlns:ns1=\"http://www.niso.org/2008/ncip\"><ns1:LookupUser>");

        assertEquals(200, response.statusCode(), response.body());
        // Only the end of ProblemType is checked, that is, the exception's simple name.
        assertTrue(response.body().contains(">UnmarshalException</ns1:ProblemType>"), response.body());
    }

    /** The wire form the licensed LookupUser handler gets and answers: the NCIP v2 element names of the schema classes. */
    @Test
    void aLookupUserIsReadAndItsResponseWrittenInTheNcipNamespace() {
        // Each direct test builds its ProblemCreator this way, turning an exception into native
        // text from its message.
        ProblemCreator problemCreator = new ProblemCreator(new TestingTranslator<>(), e -> Texts.ofNative(e.getMessage()));
        // The lambda receives the unmarshalled request, and getMessage returns the LookupUser
        // element. The lambda checks what was read and returns a minimal response holding only a
        // user id.
        JaxbXmlMessageHandler handler = new JaxbXmlMessageHandler(problemCreator, false, UnwrappingHandler.ofLookupUser(request -> {
            var lookupUser = request.getMessage();
            // Both AuthenticationInput elements are read, in document order, so index 0 is the
            // Username one.
            assertEquals(2, lookupUser.getAuthenticationInput().size());
            assertEquals("Username", lookupUser.getAuthenticationInput().get(0).getAuthenticationInputType().getValue());
            assertEquals("nc2700", lookupUser.getAuthenticationInput().get(0).getAuthenticationInputData());
            assertEquals("Name Information", lookupUser.getUserElementType().get(0).getValue());
            // The empty LoanedItemsDesired element still unmarshals to a non-null value.
            assertTrue(lookupUser.getLoanedItemsDesired() != null);
            LookupUserResponse response = new LookupUserResponse();
            response.setUserId(new cz.sollania.portaro.ncip.schema.UserId());
            response.getUserId().setUserIdentifierValue("2700");
            return response;
        }));

        // The direct tests pass a mocked authentication, department 1 and English.
        String answer = handler.handleMessage(LOOKUP_USER, Mockito.mock(UserAuthentication.class), new Department(1, "Knihovna"), Locale.ENGLISH);

        assertTrue(answer.contains("<ns1:LookupUserResponse><ns1:UserId><ns1:UserIdentifierValue>2700</ns1:UserIdentifierValue></ns1:UserId></ns1:LookupUserResponse>"), answer);
        // The answer carries a version attribute that differs from the one in the request, so the
        // writer sets its own value and does not copy the request's.
        assertTrue(answer.contains("ns1:version=\"http://www.niso.org/schemas/ncip/v2_0/imp1/xsd/ncip_v2_0.xsd\""), answer);
    }

    /** The start's LookupUser handler (licensed), asked the reader's name: the answer carries his structured name. */
    @Test
    void aLookupUserAskingTheReadersNameAnswersHisGivenNameAndSurname() {
        ProblemCreator problemCreator = new ProblemCreator(new TestingTranslator<>(), e -> Texts.ofNative(e.getMessage()));
        // The handler bean comes from the running context under the name lookupUserHandler and is
        // used without the exception proxy.
        JaxbXmlMessageHandler handler = new JaxbXmlMessageHandler(problemCreator, false, program.ctx.getBean("lookupUserHandler", NcipHandler.class));

        String answer = handler.handleMessage(LOOKUP_USER, Mockito.mock(UserAuthentication.class), new Department(1, "Knihovna"), Locale.ENGLISH);

        // The exact element nesting is checked, with GivenName before Surname, matching the seeded
        // osoby row.
        assertTrue(answer.contains("<ns1:NameInformation><ns1:PersonalNameInformation><ns1:StructuredPersonalUserName>"
                + "<ns1:GivenName>Nc</ns1:GivenName><ns1:Surname>Reader</ns1:Surname></ns1:StructuredPersonalUserName></ns1:PersonalNameInformation></ns1:NameInformation>"), answer);
    }

    /** The start's RenewItem handler (licensed), the reader named by a user identifier type it does not take: the problem names that type. */
    @Test
    void aRenewItemNamingTheReaderByAnUnsupportedIdentifierTypeAnswersAProblemNamingThatType() {
        ProblemCreator problemCreator = new ProblemCreator(new TestingTranslator<>(), e -> Texts.ofNative(e.getMessage()));
        // The bean is wrapped in ExceptionHandlingProxyHandler with the same ProblemCreator, and
        // the assertion expects the refusal as a Problem element in the returned text.
        JaxbXmlMessageHandler handler = new JaxbXmlMessageHandler(problemCreator, false,
                new ExceptionHandlingProxyHandler(program.ctx.getBean("renewItemHandler", NcipHandler.class), problemCreator));
        // The prefix runs up to the index of "<ns1:LookupUser>". It keeps the declaration and the
        // root element with its namespace and version, and the new body closes the root itself.
        String renewItem = LOOKUP_USER.substring(0, LOOKUP_USER.indexOf("<ns1:LookupUser>")) + """
                  <ns1:RenewItem>
                    <ns1:UserId><ns1:UserIdentifierType>Barcode</ns1:UserIdentifierType><ns1:UserIdentifierValue>NCR2700</ns1:UserIdentifierValue></ns1:UserId>
                    <ns1:ItemId><ns1:ItemIdentifierType>Accession Number</ns1:ItemIdentifierType><ns1:ItemIdentifierValue>2700</ns1:ItemIdentifierValue></ns1:ItemId>
                  </ns1:RenewItem>
                </ns1:NCIPMessage>""";

        String answer = handler.handleMessage(renewItem, Mockito.mock(UserAuthentication.class), new Department(1, "Knihovna"), Locale.ENGLISH);

        // ProblemType and ProblemDetail must appear next to each other, and the detail quotes the
        // identifier type that was sent.
        assertTrue(answer.contains("<ns1:ProblemType>Unsupported user identifier type</ns1:ProblemType>"
                + "<ns1:ProblemDetail>User identifier type \"Barcode\" is not supported</ns1:ProblemDetail>"), answer);
    }

    /** The start's RequestItem handler (licensed), nc2700 asking for a copy on the shelf: his request (an order) of its record is made, not refused. */
    @Test
    void aRequestItemOfACopyOnTheShelfPlacesTheReadersOrderOfItsRecord() throws Exception {
        ProblemCreator problemCreator = new ProblemCreator(new TestingTranslator<>(), e -> Texts.ofNative(e.getMessage()));
        JaxbXmlMessageHandler handler = new JaxbXmlMessageHandler(problemCreator, false,
                new ExceptionHandlingProxyHandler(program.ctx.getBean("requestItemHandler", NcipHandler.class), problemCreator));
        // The reader is named by Institution Id Number with his user id 2700. The ItemId gives
        // only the value 2701, with no identifier type, and the request type is Hold.
        String requestItem = LOOKUP_USER.substring(0, LOOKUP_USER.indexOf("<ns1:LookupUser>")) + """
                  <ns1:RequestItem>
                    <ns1:UserId><ns1:UserIdentifierType>Institution Id Number</ns1:UserIdentifierType><ns1:UserIdentifierValue>2700</ns1:UserIdentifierValue></ns1:UserId>
                    <ns1:ItemId><ns1:ItemIdentifierValue>2701</ns1:ItemIdentifierValue></ns1:ItemId>
                    <ns1:RequestType>Hold</ns1:RequestType>
                  </ns1:RequestItem>
                </ns1:NCIPMessage>""";

        String answer = handler.handleMessage(requestItem, Mockito.mock(UserAuthentication.class), new Department(1, "Knihovna"), Locale.ENGLISH);

        // The check fails if "Problem" appears anywhere in the answer, not only in a Problem
        // element.
        assertTrue(answer.contains("<ns1:RequestItemResponse>") && !answer.contains("Problem"), answer);
        // Looks for an open row of the reader on the first record, open meaning dat_vr is null.
        // The RequestItem handler should have written it.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select cis_reze from vypuc2 where fk_uziv_cten = 2700 and record_id = '" + BOOK + "' and dat_vr is null")) {
            assertTrue(rs.next(), "no request of the record");
            assertEquals(51, rs.getInt(1));
        }
    }

    /** The start's LookupItemSet handler (licensed), asked for copies 2701 and 2702 of two records with MaximumItemsCount 1: one item comes back, the other waits behind the NextItemToken. */
    @Test
    void aLookupItemSetWithMaximumItemsCountOneAnswersOneItemAcrossRecords() {
        ProblemCreator problemCreator = new ProblemCreator(new TestingTranslator<>(), e -> Texts.ofNative(e.getMessage()));
        JaxbXmlMessageHandler handler = new JaxbXmlMessageHandler(problemCreator, false,
                new ExceptionHandlingProxyHandler(program.ctx.getBean("lookupItemSetHandler", NcipHandler.class), problemCreator));
        // Two BibliographicId elements, 2701 and 2702, match the id_zaz of the two records.
        // MaximumItemsCount 1 caps the answer at one item.
        String lookupItemSet = LOOKUP_USER.substring(0, LOOKUP_USER.indexOf("<ns1:LookupUser>")) + """
                  <ns1:LookupItemSet>
                    <ns1:BibliographicId><ns1:BibliographicRecordId><ns1:BibliographicRecordIdentifier>2701</ns1:BibliographicRecordIdentifier></ns1:BibliographicRecordId></ns1:BibliographicId>
                    <ns1:BibliographicId><ns1:BibliographicRecordId><ns1:BibliographicRecordIdentifier>2702</ns1:BibliographicRecordIdentifier></ns1:BibliographicRecordId></ns1:BibliographicId>
                    <ns1:MaximumItemsCount>1</ns1:MaximumItemsCount>
                  </ns1:LookupItemSet>
                </ns1:NCIPMessage>""";

        String answer = handler.handleMessage(lookupItemSet, Mockito.mock(UserAuthentication.class), new Department(1, "Knihovna"), Locale.ENGLISH);

        assertTrue(answer.contains("<ns1:LookupItemSetResponse>") && !answer.contains("Problem"), answer);
        // Counts occurrences of the tag: splitting gives one more piece than there are matches.
        // The limit of -1 keeps a trailing empty piece, so a tag at the very end still counts. For
        // example, "a<x>b<x>" splits into three pieces, giving 2.
        assertEquals(1, answer.split("<ns1:ItemInformation>", -1).length - 1, answer);
        // The token shows that the second item was held back for a following request rather than
        // dropped.
        assertTrue(answer.contains("<ns1:NextItemToken>"), answer);
    }
}
