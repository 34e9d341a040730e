/*
 * Integration test that fills the program's database and a separate PostgreSQL source database,
 * starts the program, calls its sync endpoints over HTTP with basic authentication, and then reads
 * the results straight from the tables with SQL. start() first runs deleteFixture to clear what an
 * earlier run left behind. It then inserts fonds, field types with their worksheet styles, person
 * records, departments, a reader category, an admin user and settings, creates and fills the
 * source tables, and only then starts the program. All tests share this one fixture and the source
 * rows, so a test that changes a source row puts it back in a finally block. stop() closes the
 * program and runs deleteFixture again, which uses insertedFieldTypes and propertyFondMade to
 * remove only what start() made.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Employee synchronisation from the SUTIN database (081 SutinSynchronizationConfig, POST /api/sync/sutin)
 * against a PostgreSQL database of SUTIN's tables (portaro_..._src): the current workers become readers
 * of category S with sync id sutin-{element id}, each with its person, employment and job file records;
 * a worker without contract type is skipped; a second sync updates the readers by their sync id.
 * The company and property syncs of /api/sutin (fixture ids 3700-3749): two companies of SUTIN's directory become
 * records of the company fond, a bank account "/" is left out; two property items become records of fond 56 (the
 * code's fond of property without group) held by the department of their division, a registration number "?" is
 * left out; two companies are linked to two departments, a link without department is refused.
 */
class SutinSyncJobsTest {

    /**
     * The source database sits on the same server as the program's database, with "_src" added to
     * its name, so one PostgreSQL instance serves both.
     */
    private static final String SOURCE_URL = RunningProgram.JDBC_URL + "_src";
    /**
     * The database name is the URL's last path segment: a URL ending in "/x_src" gives "x_src",
     * which the create and drop statements use.
     */
    private static final String SOURCE_DB = SOURCE_URL.substring(SOURCE_URL.lastIndexOf('/') + 1);
    /**
     * Fond ids of the workers' person, employment and job file records, all inside the range
     * 2750-2799 that deleteFixture and RECORDS clear.
     */
    private static final int PERSONS = 2750, EMPLOYMENTS = 2751, JOB_FILES = 2752;
    /**
     * Each row is section, key and value, and deleteFixture removes them by section and key. The
     * source login here matches the credentials the test itself uses with DriverManager on
     * SOURCE_URL.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"integ.sutin", "enabled", "true"},
            {"integ.sutin", "dbConnectionString", SOURCE_URL},
            {"integ.sutin", "dbUsername", "portaro"},
            {"integ.sutin", "dbPassword", "portaro"},
    };
    /** The fields the sync writes, by fond: fond, field type, datatype (a link names its record's fond). */
    private static final Object[][] FIELDS = {
            {PERSONS, RecordSutinSpecificFields.ElementId.TYPE_ID, "TEXT"},
            {PERSONS, RecordSutinSpecificFields.FondPerson.Person.LastName.TYPE_ID, "TEXT"},
            {PERSONS, RecordSutinSpecificFields.FondPerson.Person.FirstName.TYPE_ID, "TEXT"},
            {PERSONS, RecordSutinSpecificFields.FondPerson.EmploymentData.PohodaId.TYPE_ID, "TEXT"},
            {EMPLOYMENTS, RecordSutinSpecificFields.RowId.TYPE_ID, "TEXT"},
            {EMPLOYMENTS, RecordSutinSpecificFields.PersonLink.Refholder.TYPE_ID, PERSONS},
            {EMPLOYMENTS, RecordSutinSpecificFields.EmploymentStatus.EmploymentData.PersonalNumber.TYPE_ID, "TEXT"},
            {EMPLOYMENTS, RecordSutinSpecificFields.EmploymentStatus.JobData.ContractType.TYPE_ID, "TEXT"},
            {EMPLOYMENTS, RecordSutinSpecificFields.EmploymentStatus.JobData.JobBeginDate.TYPE_ID, "DATE"},
            {EMPLOYMENTS, RecordSutinSpecificFields.EmploymentStatus.JobData.JobEndDate.TYPE_ID, "DATE"},
            {EMPLOYMENTS, RecordSutinSpecificFields.EmploymentStatus.Validity.TimeValidity.TYPE_ID, "DATETIME_RANGE"},
            {EMPLOYMENTS, RecordSutinSpecificFields.Problem.Text.TYPE_ID, "TEXT"},
            {JOB_FILES, RecordSutinSpecificFields.RowId.TYPE_ID, "TEXT"},
            {JOB_FILES, RecordSutinSpecificFields.PersonLink.Refholder.TYPE_ID, PERSONS},
            {JOB_FILES, RecordSutinSpecificFields.FondJobFile.JobFileValidity.Validity.TYPE_ID, "BOOLEAN"},
            {JOB_FILES, RecordSutinSpecificFields.FondJobFile.JobFileValidity.TimeValidity.TYPE_ID, "DATETIME_RANGE"},
    };
    /**
     * Fond 56 lies outside the fixture's id ranges, so RECORDS picks its records by the 'Su ' name
     * prefix instead, and deleteFixture drops the fond only when propertyFondMade is set.
     */
    private static final int COMPANIES = 3700, PROPERTY_GROUPS = 3701, PROPERTY = 56;
    /**
     * Every company field is made as a TEXT field type in fond 3700.
     */
    private static final FieldTypeId[] COMPANY_FIELDS = {
            RecordSutinSpecificFields.FondCompany.ElementId.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyName.Name.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyData.CompanyIdNumber.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyData.TaxIdNumber.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyAddress.Street.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyAddress.City.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyAddress.ZipCode.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyAddress.State.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyContact.PhoneNumber.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyContact.Email.TYPE_ID,
            RecordSutinSpecificFields.FondCompany.CompanyContact.BankAccount.TYPE_ID,
    };
    /**
     * Only the purchase date becomes a DATE field type; all the others are TEXT (see start()).
     */
    private static final FieldTypeId[] PROPERTY_FIELDS = {
            RecordSutinSpecificFields.FondCompany.ElementId.TYPE_ID,
            RecordSutinSpecificFields.FondProperty.PropertyName.Name.TYPE_ID,
            RecordSutinSpecificFields.FondProperty.PropertyData.RegistrationNumber.TYPE_ID,
            RecordSutinSpecificFields.FondProperty.PropertyData.Label.TYPE_ID,
            RecordSutinSpecificFields.FondProperty.PropertyData.PurchaseDate.TYPE_ID,
            RecordSutinSpecificFields.FondProperty.ProductionRegistrationData.SerialNumber.TYPE_ID,
            RecordSutinSpecificFields.FondProperty.Note.NoteText.TYPE_ID,
    };
    /** Fond 56 is made here where the installation has none. */
    private static boolean propertyFondMade;
    /**
     * Matches the users the sync made by their 'sutin-' sync id, plus the fixture's own id range,
     * which holds the admin user 2750.
     */
    private static final String SYNCED = "select id_uziv from uzivatele where sync_id like 'sutin-%' or id_uziv between 2750 and 2799";
    /**
     * Ids of the three person records start() inserts. Their d3 values '2750', '2751' and '2752'
     * match the element ids of the three source workers.
     */
    private static final String PERSON_ONE = "00000000-0000-4000-8000-000000002750", PERSON_TWO = "00000000-0000-4000-8000-000000002751",
            PERSON_NINE = "00000000-0000-4000-8000-000000002752";
    /**
     * Already wrapped in quotes, so it can be formatted straight into SQL as a literal.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";
    /**
     * The records the test and the syncs make. Records already in fond 56 are left alone unless
     * their name starts with "Su ", as the synced items 'Su Drill' and 'Su Mixer' do.
     */
    private static final String RECORDS = "select id from record where fk_fond between 2750 and 2799 or fk_fond between 3700 and 3749 or (fk_fond = 56 and name like 'Su %')";

    /**
     * Holds only the field type ids whose insert changed a row. Ids the installation already had
     * are skipped by "on conflict do nothing", so deleteFixture does not delete them.
     */
    private static final List<String> insertedFieldTypes = new ArrayList<>();
    /**
     * Stays null if start() fails before the program starts; stop() checks for that.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // The program's own database. It is filled first because the source rows and the program
        // start come later.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears a previous run first. The drop of the source database lets the create on the
            // next line succeed.
            deleteFixture(st);
            st.executeUpdate("create database " + SOURCE_DB);
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values "
                    + "(2750, 'Su persons', 2750, false, true, false, true, false, true, false, false, false, 'user_person'), "
                    + "(2751, 'Su employments', 2751, false, true, false, true, false, true, false, false, false, 'employment_status'), "
                    + "(2752, 'Su job files', 2752, false, true, false, true, false, true, false, false, false, 'job_file'), "
                    + "(2753, 'Su salaries', 2753, false, true, false, true, false, true, false, false, false, 'salary'), "
                    + "(2754, 'Su attendances', 2754, false, true, false, true, false, true, false, false, false, 'month_attendance'), "
                    + "(2755, 'Su work positions', 2755, false, true, false, true, false, true, false, false, false, 'work_position'), "
                    + "(2756, 'Su divisions', 2756, false, true, false, true, false, true, false, false, false, 'division'), "
                    + "(2757, 'Su work catalog links', 2757, false, true, false, true, false, true, false, false, false, 'person_work_catalog_link')");
            // a person's name is its last name
            st.executeUpdate("update def_fond set entry_field_type_id = '%s' where id_fond = 2750".formatted(RecordSutinSpecificFields.FondPerson.Person.LastName.TYPE_ID.value()));
            // Each FIELDS row is fond, field type and datatype. An Integer datatype makes a link
            // field to that fond.
            for (Object[] field : FIELDS) {
                insertFieldType(connection, (int) field[0], (FieldTypeId) field[1], field[2]);
            }
            // the person link shows the person's entry subfield (its last name)
            st.executeUpdate("update field_type set podpext = '%s' where id = '%s.a'".formatted(RecordSutinSpecificFields.FondPerson.Person.LastName.TYPE_ID.getCode(), RecordSutinSpecificFields.PersonLink.TYPE_ID.value()));
            // the person records of the workers (d3: their SUTIN element id), which the sync links its records to
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, nazev, fk_pristup) values (2750, 'Su persons', 1)");
            // Three person records in directory 2750, one per worker, with record_status_id 4 and
            // the shared EVENT as both creation and activation event.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id, directory_id) values "
                    + "('%1$s', 2750, 4, 'One', 1, %4$s, %4$s, 2750), ('%2$s', 2750, 4, 'Two', 1, %4$s, %4$s, 2750), ('%3$s', 2750, 4, 'Nine', 1, %4$s, %4$s, 2750)".formatted(PERSON_ONE, PERSON_TWO, PERSON_NINE, EVENT));
            // Gives the three person records the kat1_4 numbers 2750, 2751 and 2752.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 2750), ('%s', 2751), ('%s', 2752)".formatted(PERSON_ONE, PERSON_TWO, PERSON_NINE));
            // Department 1 holds all three person records.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %4$s), ('%2$s', 1, %4$s), ('%3$s', 1, %4$s)".formatted(PERSON_ONE, PERSON_TWO, PERSON_NINE, EVENT));
            // Each person record gets a d3 value equal to its worker's element id, which is how
            // the sync finds it, plus the last-name subfield that fond 2750 uses as its entry. For
            // example, PERSON_TWO gets d3 '2751' and last name 'Two'.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd3', 0, null, 0, '2750', true, now()), ('%2$s', 'd3', 0, null, 0, '2751', true, now()), ('%5$s', 'd3', 0, null, 0, '2752', true, now()), "
                    + "('%1$s', '%3$s', 0, '%4$s', 0, 'One', true, now()), ('%2$s', '%3$s', 0, '%4$s', 0, 'Two', true, now()), ('%5$s', '%3$s', 0, '%4$s', 0, 'Nine', true, now())").formatted(PERSON_ONE, PERSON_TWO,
                    RecordSutinSpecificFields.FondPerson.Person.TYPE_ID.value(), RecordSutinSpecificFields.FondPerson.Person.LastName.TYPE_ID.getCode(), PERSON_NINE));
            // the workers' division (SUTIN division 42) and the root department, which the import takes as its own
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, sync_id) values (2750, 'Su division 42', 2750, 1, true, true, '42')");
            // The root department only gets this sync id if it has none. deleteFixture clears it
            // only when it still holds this exact value, so a sync id the installation already had
            // survives.
            st.executeUpdate("update def_pujc set sync_id = 'sutin-root-2750' where id_pujc = 1 and sync_id is null");
            // Reader category 'S', which syncedReaders expects on every synced reader. Its poradi
            // 2750 lets deleteFixture tell it apart from an installation's own 'S'.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('S', 'Su staff', 2750, true, true, false)");
            // The admin user su0, whose password 'secret-su0' is stored as a BCrypt hash. sync()
            // and post() use the same pair for basic authentication.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2750, 'Su Admin', 'Admin Su', 'su0', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su0")));
            // Person row, service rights and department 1 for the admin, all keyed by user 2750 so
            // deleteFixture removes them through SYNCED.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2750, 'Su', 'Admin')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2750, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2750, 1)");
            // Writes the SETTINGS rows before the program starts, so the program reads them at
            // start.
            RunningProgram.insertSettings(connection, SETTINGS, null);
            // the company and property group fonds, the property fond 56 and two departments to link companies to
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values "
                    + "(3700, 'Su companies', 3700, false, true, false, true, false, true, false, false, false, 'company'), "
                    + "(3701, 'Su property groups', 3701, false, true, false, true, false, true, false, false, false, 'property_group')");
            // Checks whether the installation already has fond 56. The answer is kept in
            // propertyFondMade so that cleanup drops fond 56 only when this run made it.
            try (ResultSet fond = st.executeQuery("select 1 from def_fond where id_fond = 56")) {
                propertyFondMade = !fond.next();
            }
            // Fond 56 is made under the name 'Su property', which the entry-field update below and
            // deleteFixture both check.
            if (propertyFondMade) {
                st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                        + "values (56, 'Su property', 56, false, true, false, true, false, true, false, false, false, 'property')");
            }
            // Fond ids and field types are all in place before these calls, because
            // insertFieldType also writes each field's style row for the fond.
            for (FieldTypeId field : COMPANY_FIELDS) {
                insertFieldType(connection, COMPANIES, field, "TEXT");
            }
            // The DATE purchase date is what turns '2024-05-01' into d35.c=20240501 in the
            // property test's expected records.
            for (FieldTypeId field : PROPERTY_FIELDS) {
                insertFieldType(connection, PROPERTY, field, field == RecordSutinSpecificFields.FondProperty.PropertyData.PurchaseDate.TYPE_ID ? "DATE" : "TEXT");
            }
            // A company record takes its name from the company name field.
            st.executeUpdate("update def_fond set entry_field_type_id = '%s' where id_fond = 3700".formatted(RecordSutinSpecificFields.FondCompany.CompanyName.Name.TYPE_ID.value()));
            // The name check keeps an existing fond 56 of the installation from having its entry
            // field changed.
            st.executeUpdate("update def_fond set entry_field_type_id = '%s' where id_fond = 56 and nazev = 'Su property'".formatted(RecordSutinSpecificFields.FondProperty.PropertyName.Name.TYPE_ID.value()));
            // (in a SUTIN installation every department has a sync id: the syncs look departments up by it)
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, sync_id) values (3740, 'Su link one', 3740, 1, true, true, 'sutin-3740'), (3741, 'Su link two', 3741, 1, true, true, 'sutin-3741')");
        }
        // Connects with the same login the SETTINGS give the program.
        try (Connection source = DriverManager.getConnection(SOURCE_URL, "portaro", "portaro");
             Statement st = source.createStatement()) {
            // Creates the tables before any insert. Several inserts below give no column list, so
            // they depend on the column order made there.
            createSourceTables(st);
            // Only the id column is filled; the other element columns stay null.
            st.executeUpdate("insert into ele_element_kat values (2750), (2751), (2752)");
            // two current workers of division 42, and one without contract type (the code skips it)
            st.executeUpdate("insert into adr_pracovnik_kat (id, element_id, jmeno, prijmeni, osobni_cislo, nastup_datum, ukonceni_datum, smlouva_typ_id, pozice_id, divize_id, platne_od, aktualni) values "
                    + "(2760, 2750, 'Su', 'One', 'P2750', '2020-01-01', '2030-12-31', 3, 2780, 42, '2020-01-01', 'A'), "
                    + "(2761, 2751, 'Su', 'Two', 'P2751', '2021-01-01', '2030-12-31', 3, 2780, 42, '2021-01-01', 'A'), "
                    + "(2762, 2752, 'Su', 'Nine', 'P2752', '2022-01-01', '2030-12-31', null, 2780, 42, '2022-01-01', 'A')");
            // Columns in order are id, element id, description, contact, kind, main and public.
            // Each worker gets one e-mail, which syncedReaders shows as the reader's only contact.
            st.executeUpdate("insert into adr_kontakt_zaz values (2770, 2750, null, 'su1@example.test', 1, 'A', 'N'), (2771, 2751, null, 'su2@example.test', 1, 'A', 'N')");
            // two companies of the directory (type 10): Alpha with its seat and a bank account "/" (invalid), Beta
            st.executeUpdate("insert into ele_element_kat (id, nazev, typ_id, oznaceni, poznamka) values (3710, 'Su Alpha s.r.o.', 10, null, null), (3711, 'Su Beta a.s.', 10, null, null), "
                    + "(3720, 'Su Drill', 200, 'DR-1', 'cordless'), (3721, 'Su Mixer', 200, 'MX-2', null)");
            // Beta has no tax id, so its expected record has no d22.b.
            st.executeUpdate("insert into adr_adresar_zaz (element_id, ic, dic, platna) values (3710, '37100001', 'CZ37100001', 'A'), (3711, '37110002', null, 'A')");
            // Alpha's contact '/' is the one left out. Beta's '1234/0100', of the same kind 6,
            // shows up as d21.a, its phone as d21.c, and Alpha's e-mail as d21.b.
            st.executeUpdate("insert into adr_kontakt_zaz values (3730, 3710, null, 'alpha@su.test', 1, 'A', 'A'), (3731, 3710, null, '/', 6, 'A', 'N'), "
                    + "(3732, 3711, null, '+420600371100', 2, 'A', 'A'), (3733, 3711, null, '1234/0100', 6, 'A', 'N')");
            // Alpha's seat with columns in table order: street 'Su street 1', house number '1',
            // zip '11000', town 'Praha', country 203. The expected d20 holds the street without
            // the house number and country 203 as d20.c.
            st.executeUpdate("insert into adr_adresa_zaz values (3734, 3710, 'Su street 1', '1', null, '11000', 'Praha', 203, null, 'S', 'A', 'A')");
            // Links address 3734 to address type 1.
            st.executeUpdate("insert into adr_adresa_typ_vaz values (3734, 1)");
            // two property items (type 200), tools of division 42 now (valid to 3333-03-03); the drill's registration number "?" (none)
            st.executeUpdate("insert into maj_majetek_kat values (3720, '?', 5, 'SN-3720', '2024-05-01', null), (3721, 'R-3721', 5, null, '2023-01-15', null)");
            // The mixer has a past row for division 9 (2020 to 2022) and a current one for
            // division 42. The expected holding 2750, the department with sync id '42', shows that
            // only the current row counts.
            st.executeUpdate("insert into maj_majetek_zaz values (3720, '2024-05-01', '3333-03-03', 42, null, null, null), (3721, '2020-01-01', '2022-12-31', 9, null, null, null), "
                    + "(3721, '2023-01-01', '3333-03-03', 42, null, null, null)");
        }
        // Started last, so the program sees the settings, fonds, field types and source rows from
        // its first request.
        program = RunningProgram.start();
    }

    /**
     * Closes the program before the cleanup. PostgreSQL refuses to drop a database that still has
     * open connections, and the program may hold some to the source.
     */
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

    /**
     * Inserts the field type rows a field needs and a style row for each in the fond. A subfield
     * with no parent is made as one TEXT field, and its datatype is not used. A subfield with a
     * parent gets a TEXT parent row plus either the subfield with the given datatype or, for an
     * Integer datatype, a ".a" link row with auttyp 3 and fondext set to the linked fond.
     */
    private static void insertFieldType(Connection connection, int fond, FieldTypeId subfield, Object datatype) throws Exception {
        // A subfield with no parent is its own top field.
        FieldTypeId top = subfield.getParent() == null ? subfield : subfield.getParent();
        List<String[]> types = new ArrayList<>();
        types.add(new String[] {top.value(), "TEXT", "0", null});
        if (subfield != top) {
            // a link: the refholder (main) is made from the link subfield beside it
            types.add(datatype instanceof Integer linkFond
                    ? new String[] {top.value() + ".a", "TEXT", "3", linkFond.toString()}
                    : new String[] {subfield.value(), (String) datatype, "0", null});
        }
        // For a link, the refholder subfield gets a style row too, although only the ".a" row is
        // made as a field type.
        if (datatype instanceof Integer) {
            insertStyle(connection, fond, subfield.value());
        }
        // Field type rows and style rows are inserted one pair at a time. The conflict clause lets
        // FIELDS and the company and property lists share field types such as RowId,
        // PersonLink.Refholder and FondCompany.ElementId.
        for (String[] type : types) {
            try (PreparedStatement insert = connection.prepareStatement("insert into field_type (id, nazev, pic, auttyp, fondext, podpext, neniopak, prenaset, generation) "
                    + "values (?, ?, ?, ?, ?, 'a', true, 1, 'physical') on conflict (id) do nothing")) {
                insert.setString(1, type[0]);
                insert.setString(2, "Su " + type[0]);
                insert.setString(3, type[1]);
                insert.setInt(4, Integer.parseInt(type[2]));
                // setObject with null leaves fondext empty on non-link rows.
                insert.setObject(5, type[3] == null ? null : Integer.valueOf(type[3]));
                // A row count of 0 means the id was already there, so the test does not own it and
                // must not delete it.
                if (insert.executeUpdate() > 0) {
                    insertedFieldTypes.add(type[0]);
                }
            }
            insertStyle(connection, fond, type[0]);
        }
    }

    /** The field type in the fond's worksheet. */
    private static void insertStyle(Connection connection, int fond, String fieldTypeId) throws Exception {
        // Drops the first character of the id and splits at the dot: "d51.a" gives field 51 and
        // subfield "a", and "d51" gives field 51 and subfield "". Any id whose part after the
        // first character does not start with a number makes parseInt throw.
        String[] parts = fieldTypeId.substring(1).split("\\.");
        // The field number is also used as the field's order. "on conflict do nothing" lets a
        // field type shared by several fonds, or a second call for the same link refholder, pass
        // quietly.
        try (PreparedStatement insert = connection.prepareStatement("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) "
                + "values (?, ?, ?, ?, 0, 3, 0) on conflict do nothing")) {
            insert.setInt(1, fond);
            insert.setInt(2, Integer.parseInt(parts[0]));
            insert.setString(3, parts.length > 1 ? parts[1] : "");
            insert.setInt(4, Integer.parseInt(parts[0]));
            insert.executeUpdate();
        }
    }

    /** SUTIN's tables the worker sync reads, with the columns of its selects. */
    private static void createSourceTables(Statement st) throws Exception {
        // The column order here is what the inserts without a column list in start() follow.
        st.executeUpdate("create table ele_element_kat (id integer primary key, nazev text, typ_id integer, oznaceni text, poznamka text)");
        st.executeUpdate("create table adr_pracovnik_kat (id integer primary key, element_id integer, jmeno text, prijmeni text, jmeno2 text, prijmeni2 text, "
                + "titul_pred text, titul_za text, narozen_datum date, misto_narozeni text, rodne_cislo text, statni_prislusnost_id integer, "
                + "vzdelani_id integer, instituce_vzdelani text, pohlavi text, doplnek text, osobni_cislo text, profese_id integer, nastup_datum date, "
                + "zkusebni_doba date, ukonceni_datum date, smlouva_typ_id integer, pozice_id integer, nadrizeny_id integer, kategorie_id integer, "
                + "vypoved_strana_id integer, vypoved_typ_id integer, ukonceni_duvod text, doklad_totoznosti_cislo text, doklad_totoznosti_platnost date, "
                + "misto_prace_id integer, zamestnavatel_id integer, smlouva_ze_dne date, ic text, pracpomer_poradi integer, prukazka_cislo text, "
                + "platne_od date, platne_do date, divize_id integer, zdrav_pojistovna_id integer, invalidita_id integer, materska_datum date, "
                + "materska_konec_datum date, rodicovska_datum date, konec_rodicovske_datum date, uplatnene_deti integer, neuplatnene_deti integer, "
                + "exekuce text, pobyt_konec date, aktualni char(1))");
        st.executeUpdate("create table ele_element_katalog_vaz (id integer primary key, element_id integer, katalog_id integer, platne_od date, platne_do date, typ text, divize_id integer)");
        st.executeUpdate("create table adr_pracovnik_mzdy_zaz (id integer primary key, element_id integer, zaznam_id integer, datum_od date, datum_do date, "
                + "mzda_zakladni numeric, mzda_pohybliva numeric, mzda_odmena numeric, skupina_zm_id integer, pozice_id integer, domluveno text, "
                + "poznamka text, uvazek numeric, typ_zarmzdy text, stav char(1), divize_id integer)");
        st.executeUpdate("create table dch_pracovnici_zaz (id integer primary key, obdobi integer, pracovnik_id integer, poznamka text, stav_id integer, "
                + "prescas_pd_uzn float, prescas_vik_uzn float, prescas_bank_uzn float, pohotovost_dny integer, pohotovost_tydny integer, "
                + "proplaceni_prescas_id integer, proplaceni_pohotovost_id integer, proplaceni_idp_id integer)");
        st.executeUpdate("create table adr_kontakt_zaz (id integer primary key, element_id integer, popis text, kontakt text, druh_id integer, je_hlavni char(1), je_verejny char(1))");
        st.executeUpdate("create table adr_adresa_zaz (id integer primary key, element_id integer, ulice text, cis_popisne text, cis_orientacni text, psc text, "
                + "obec text, stat integer, popis text, typ char(1), je_hlavni char(1), je_verejny char(1))");
        st.executeUpdate("create table adr_adresa_typ_vaz (adresa_id integer, typ_id integer)");
        // the tables of the company and property syncs
        st.executeUpdate("create table adr_adresar_zaz (element_id integer, ic text, dic text, platna char(1))");
        // These two tables stay empty. They are made only so the syncs' selects can run against
        // them.
        st.executeUpdate("create table uzi_divize_kat (element_id integer, firma_id integer, pruvodky char(1))");
        st.executeUpdate("create table adr_stredisko_kat (id integer, element_id integer, nazev text, oznaceni text, prevzal_objednatel text)");
        st.executeUpdate("create table maj_majetek_kat (element_id integer, evid_cislo text, maj_skupina_id integer, vyrobni_cislo text, porizeni_datum date, vyrazeni_datum date)");
        st.executeUpdate("create table maj_majetek_zaz (element_id integer, platne_od date, platne_do date, divize_id integer, cinnost_id integer, uzivatel_id integer, najemce_id integer)");
    }

    /**
     * Runs both before start() fills the database and after the tests. It deletes dependent rows
     * before the rows they point to, and each subquery is used while the rows it reads still
     * exist.
     */
    private static void deleteFixture(Statement st) throws Exception {
        // Only runs when no connection is open to the source database, which is why stop() closes
        // the program first.
        st.executeUpdate("drop database if exists " + SOURCE_DB);
        // Detaches the users from their person records before those records are deleted.
        st.executeUpdate("update uzivatele set record_id = null where id_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from record_operation where record_id in (" + RECORDS + ")");
        // Must run before the records are deleted, since it finds the directories through them.
        // Directory 2750 is also removed by id below, in case no records remain.
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where fk_fond between 2750 and 2799)");
        st.executeUpdate("delete from record_holding where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from record_field where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from kat1_4 where record_id in (" + RECORDS + ")");
        // RECORDS reads the record table, so the record rows themselves go last of the record
        // deletes.
        st.executeUpdate("delete from record where id in (" + RECORDS + ")");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny = 2750");
        st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + SYNCED + ")");
        st.executeUpdate("delete from ctenari where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_uziv where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + SYNCED + ")");
        st.executeUpdate("delete from osoby where fk_uziv in (" + SYNCED + ")");
        // SYNCED reads uzivatele, so the users go last of the user deletes.
        st.executeUpdate("delete from uzivatele where id_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'S' and poradi = 2750");
        st.executeUpdate("update def_pujc set sync_id = null where id_pujc = 1 and sync_id = 'sutin-root-2750'");
        // Removes division 2750 and link departments 3740 and 3741. The root department is only
        // reset above, not deleted.
        st.executeUpdate("delete from def_pujc where id_pujc = 2750 or id_pujc between 3700 and 3749");
        st.executeUpdate("delete from styly where id_styl between 2750 and 2799 or id_styl between 3700 and 3749");
        // Styles are deleted before the fonds they belong to.
        st.executeUpdate("delete from def_fond where id_fond between 2750 and 2799 or id_fond between 3700 and 3749");
        // Still false during the first call from start(), which runs before the check of fond 56.
        if (propertyFondMade) {
            st.executeUpdate("delete from styly where id_styl = 56");
            st.executeUpdate("delete from def_fond where id_fond = 56 and nazev = 'Su property'");
        }
        // Empty on the first call from start(), so field types are removed only after the run that
        // inserted them.
        for (String id : insertedFieldTypes) {
            st.executeUpdate("delete from field_type where id = '%s'".formatted(id));
        }
        // Removes each setting by its section and key.
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /**
     * Runs the worker sync as the admin su0. A new HttpClient is made for each call.
     */
    private HttpResponse<String> sync() throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", "/api/sync/sutin", null, "Authorization", RunningProgram.basicAuthorization("su0", "secret-su0"));
    }

    /** The employment and job file records the sync made, as "fond:SUTIN row id". */
    private static List<String> syncedRecords() throws Exception {
        // Each entry is fond and the record's d4 value, such as "2751:2760" for the employment
        // record of source worker row 2760. Ordering by the text keeps the list comparable across
        // syncs.
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select r.fk_fond || ':' || f.text_value from record r join record_field f on f.record_id = r.id "
                     + "where r.fk_fond in (2751, 2752) and f.field_code = 'd4' order by 1")) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }

    /** The synced readers as "sync id|first name|last name|e-mails|reader category|element id of their person record", by sync id. */
    private static List<String> syncedReaders() throws Exception {
        // E-mails are joined in sorted order, and a missing value turns into the text "null" in
        // the row.
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select u.sync_id, o.jmeno, o.prijmeni, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat, ',') from ctenari c where c.fk_uziv = u.id_uziv), "
                     + "(select f.text_value from record_field f where f.record_id = u.record_id and f.field_code = 'd3') "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where u.sync_id like 'sutin-%' order by u.sync_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
            }
        }
        return rows;
    }

    /**
     * Runs the sync twice over the same source. The second run must update the same two readers
     * and keep the same four records, with no duplicates.
     */
    @Test
    void syncCreatesTheWorkersAsReadersSkipsTheOneWithoutContractTypeAndUpdatesThemBySyncIdOnTheNextSync() throws Exception {
        HttpResponse<String> first = sync();
        assertEquals(200, first.statusCode(), first.body());
        // Worker 2750 becomes sync id sutin-2750, and its user points at the person record whose
        // d3 is '2750'.
        assertEquals(List.of("sutin-2750|Su|One|su1@example.test|S|2750", "sutin-2751|Su|Two|su2@example.test|S|2751"), syncedReaders());
        // the worker without contract type is skipped: no reader, no records
        assertEquals(List.of("2751:2760", "2751:2761", "2752:2760", "2752:2761"), syncedRecords());

        // These source changes are not undone. The other tests do not read this worker's last name
        // or e-mail.
        try (Connection source = DriverManager.getConnection(SOURCE_URL, "portaro", "portaro");
             Statement st = source.createStatement()) {
            st.executeUpdate("update adr_pracovnik_kat set prijmeni = 'Twice' where element_id = 2751");
            st.executeUpdate("update adr_kontakt_zaz set kontakt = 'su2-new@example.test' where id = 2771");
        }
        HttpResponse<String> second = sync();
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of("sutin-2750|Su|One|su1@example.test|S|2750", "sutin-2751|Su|Twice|su2-new@example.test|S|2751"), syncedReaders());
        // The same four rows as after the first sync, so the second sync changed the existing
        // records in place.
        assertEquals(List.of("2751:2760", "2751:2761", "2752:2760", "2752:2761"), syncedRecords());
    }

    /**
     * Checks that each employment record's d51 link points at the person record matching its
     * worker. Row 2760 has element 2750, which is PERSON_ONE's d3, so it links to PERSON_ONE.
     */
    @Test
    void syncLinksEachEmploymentRecordToItsWorkersPerson() throws Exception {
        HttpResponse<String> sync = sync();
        assertEquals(200, sync.statusCode(), sync.body());
        assertEquals("2760:" + PERSON_ONE + ",2761:" + PERSON_TWO, query("select d.text_value || ':' || f.target_record_id from record r "
                + "join record_field d on d.record_id = r.id and d.field_code = 'd4' join record_field f on f.record_id = r.id and f.field_code = 'd51' "
                + "where r.fk_fond = 2751 order by 1"));
    }

    /**
     * Like sync(), but for any path and with an optional JSON body.
     */
    private HttpResponse<String> post(String path, String json) throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", path, json, "Authorization", RunningProgram.basicAuthorization("su0", "secret-su0"));
    }

    /** The records of a fond the syncs made: "department holding|d3 element id|their other fields as code.subfield=value", by element id. */
    private static List<String> records(int fond) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select (select string_agg(h.department_id::text, ',') from record_holding h where h.record_id = r.id), "
                     + "(select f.text_value from record_field f where f.record_id = r.id and f.field_code = 'd3'), "
                     + "(select string_agg(f.field_code || '.' || f.subfield_code || '=' || f.text_value, ' ' order by f.field_code, f.subfield_code) from record_field f "
                     + "where f.record_id = r.id and f.subfield_code is not null) "
                     + "from record r where r.fk_fond = " + fond + " and r.id in (" + RECORDS + ") order by 2")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
            }
        }
        return rows;
    }

    /**
     * Joins the first column of all rows with commas; a query with no rows gives "".
     */
    private static String query(String sql) throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return String.join(",", values);
        }
    }

    /**
     * The bank account '/' leaves no field on Alpha, while Beta's account '1234/0100' stays. Both
     * companies are held by the root department 1, the one the import takes as its own.
     */
    @Test
    void companySyncMakesTheTwoCompaniesRecordsWithoutTheInvalidBankAccountAndLinksThemToDepartments() throws Exception {
        HttpResponse<String> sync = post("/api/sutin/companies/run-synchronization", null);
        assertEquals(200, sync.statusCode(), sync.body());
        assertEquals(List.of("1|3710|d20.a=Praha d20.c=203 d20.d=Su street 1 d20.e=11000 d21.b=alpha@su.test d22.a=37100001 d22.b=CZ37100001 d23.a=Su Alpha s.r.o.",
                "1|3711|d21.a=1234/0100 d21.c=+420600371100 d22.a=37110002 d23.a=Su Beta a.s."), records(COMPANIES));

        // Finds each company record by its element id in d3, which only one record carries.
        String alpha = query("select record_id from record_field where field_code = 'd3' and text_value = '3710'");
        String beta = query("select record_id from record_field where field_code = 'd3' and text_value = '3711'");
        // A link stores the company record id in the department's id column, as the last assertion
        // shows.
        assertEquals(200, post("/api/sutin/link-company", "{\"company\":\"%s\",\"department\":3740}".formatted(alpha)).statusCode());
        assertEquals(200, post("/api/sutin/link-company", "{\"company\":\"%s\",\"department\":3741}".formatted(beta)).statusCode());
        // a link without department is refused
        HttpResponse<String> noDepartment = post("/api/sutin/link-company", "{\"company\":\"%s\"}".formatted(alpha));
        assertEquals(400, noDepartment.statusCode(), noDepartment.body());
        // Ordering by id_pujc puts Alpha's record id at 3740 and Beta's at 3741.
        assertEquals(alpha + "," + beta, query("select id from def_pujc where id_pujc in (3740, 3741) order by id_pujc"));
    }

    /**
     * The drill's registration number '?' leaves no d35.d, while the mixer keeps R-3721 as d35.d.
     * Both items are held by department 2750 (division 42).
     */
    @Test
    void propertySyncMakesTheTwoItemsRecordsOfTheirDivisionWithoutTheUnknownRegistrationNumber() throws Exception {
        HttpResponse<String> sync = post("/api/sutin/property/run-synchronization", null);
        assertEquals(200, sync.statusCode(), sync.body());
        // Shows where the drill's values land: its note as d32.a, serial number as d34.a, label as
        // d35.a and purchase date as d35.c.
        assertEquals(List.of("2750|3720|d32.a=cordless d34.a=SN-3720 d35.a=DR-1 d35.c=20240501 d36.a=Su Drill",
                "2750|3721|d35.a=MX-2 d35.c=20230115 d35.d=R-3721 d36.a=Su Mixer"), records(PROPERTY));
    }

    /**
     * Removes the country from Alpha's seat, syncs again, and checks that the other address parts
     * are still written.
     */
    @Test
    void aCompanyWhoseSeatSutinKeepsWithoutCountryIsSyncedWithItsAddress() throws Exception {
        try (Connection source = DriverManager.getConnection(SOURCE_URL, "portaro", "portaro");
             Statement st = source.createStatement()) {
            st.executeUpdate("update adr_adresa_zaz set stat = null where id = 3734");
            HttpResponse<String> sync = post("/api/sutin/companies/run-synchronization", null);
            assertEquals(200, sync.statusCode(), sync.body());
            // Sorted by subfield code, the values are town (a), street (d) and zip (e).
            assertEquals("Praha,Su street 1,11000", query("select f.text_value from record_field f join record_field d on d.record_id = f.record_id and d.field_code = 'd3' and d.text_value = '3710' "
                    + "where f.field_code = 'd20' and f.subfield_code in ('a', 'd', 'e') order by f.subfield_code"));
        } finally {
            // Puts country 203 back for the company test, which expects d20.c=203.
            try (Connection source = DriverManager.getConnection(SOURCE_URL, "portaro", "portaro");
                 Statement st = source.createStatement()) {
                st.executeUpdate("update adr_adresa_zaz set stat = 203 where id = 3734");
            }
        }
    }

    /**
     * A worker whose job ends on 31 December 2030 gets a time validity that runs to the end of
     * that day, as an open range.
     */
    @Test
    void aWorkersJobFileValidToTheLastDayOf2030KeepsThatEndInHisEmploymentAndJobFileRecords() throws Exception {
        // A fourth person record with d3 '2758', made for this test alone and removed in the
        // finally block.
        String person = "00000000-0000-4000-8000-000000002758";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id, directory_id) values ('%s', 2750, 4, 'Eight', 1, %s, %s, 2750)".formatted(person, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 2758)".formatted(person));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(person, EVENT));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd3', 0, null, 0, '2758', true, now()), ('%1$s', 'd30', 0, 'd', 0, 'Eight', true, now())".formatted(person));
        }
        // The worker also has platne_do set, unlike the three workers from start().
        try (Connection source = DriverManager.getConnection(SOURCE_URL, "portaro", "portaro");
             Statement st = source.createStatement()) {
            st.executeUpdate("insert into ele_element_kat (id) values (2758)");
            st.executeUpdate("insert into adr_pracovnik_kat (id, element_id, jmeno, prijmeni, osobni_cislo, nastup_datum, ukonceni_datum, smlouva_typ_id, pozice_id, divize_id, platne_od, platne_do, aktualni) "
                    + "values (2768, 2758, 'Su', 'Eight', 'P2758', '2022-01-01', '2030-12-31', 3, 2780, 42, '2022-01-01', '2030-12-31', 'A')");
        }
        try {
            HttpResponse<String> sync = sync();
            assertEquals(200, sync.statusCode(), sync.body());
            // valid from 1 January 2022 up to the end of 31 December 2030 (Prague time)
            assertEquals("2751:[\"2021-12-31T23:00:00Z\",\"2030-12-31T23:00:00Z\"),2752:[\"2021-12-31T23:00:00Z\",\"2030-12-31T23:00:00Z\")", query(
                    "select r.fk_fond || ':' || f.text_value from record r join record_field d on d.record_id = r.id and d.field_code = 'd4' and d.text_value = '2768' "
                    + "join record_field f on f.record_id = r.id and f.field_code in ('d15', 'd27') and f.subfield_code = 'a' order by 1"));
        } finally {
            // Removes the source rows so later syncs do not make this worker again.
            try (Connection source = DriverManager.getConnection(SOURCE_URL, "portaro", "portaro");
                 Statement st = source.createStatement()) {
                st.executeUpdate("delete from adr_pracovnik_kat where id = 2768");
                st.executeUpdate("delete from ele_element_kat where id = 2758");
            }
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // The subquery reads record_field, so record_field comes last in the list below.
                // Until then, each delete still finds the records.
                String records = "select record_id from record_field where field_code = 'd4' and text_value = '2768' or record_id = '" + person + "'";
                for (String table : new String[] {"record_operation where record_id", "record_holding where record_id", "kat1_4 where record_id", "record where id", "record_field where record_id"}) {
                    st.executeUpdate("delete from " + table + " in (" + records + ")");
                }
                // The subquery reads uzivatele by sync id, so uzivatele is deleted last.
                String user = "select id_uziv from uzivatele where sync_id = 'sutin-2758'";
                for (String table : new String[] {"uziv_kontakty where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "ctenari where fk_uziv", "vaz_uziv_pujc where fk_uziv",
                        "def_uziv where fk_uziv", "uziv_service_prop where user_id", "osoby where fk_uziv", "uzivatele where id_uziv"}) {
                    st.executeUpdate("delete from " + table + " in (" + user + ")");
                }
            }
        }
    }
}
