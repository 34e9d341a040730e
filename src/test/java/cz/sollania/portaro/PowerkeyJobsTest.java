package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.employee.workattendance.EnrichedLocalDate;
import cz.sollania.portaro.erp.employee.workattendance.EnrichedLocalDates;
import cz.sollania.portaro.erp.employee.workattendance.WorkAtendanceReport;
import cz.sollania.portaro.erp.employee.workattendance.WorkAtendanceReportSummary;
import cz.sollania.portaro.erp.employee.workattendance.WorkAttendanceReportLoader;

/**
 * Attendance from the Powerkey database (077 PowerkeyConfig, bridged into the start): a second
 * PostgreSQL database with Powerkey's view_konta_den (minutes per person, Powerkey day number and
 * account), read by the program's report loader for two people. No endpoint of the tree calls the
 * loader, so the test calls the started program's bean.
 */
class PowerkeyJobsTest {

    private static final String SOURCE_URL = RunningProgram.JDBC_URL + "_powerkey_src";
    private static final String SOURCE_DB = SOURCE_URL.substring(SOURCE_URL.lastIndexOf('/') + 1);
    private static final String[][] SETTINGS = {
            {"enabled", "true"},
            {"dbConnectionString", SOURCE_URL},
            {"dbUsername", "portaro"},
            {"dbPassword", "portaro"},
    };
    // Monday, Tuesday and Saturday; Powerkey counts days from 1 = 1998-01-01
    private static final LocalDate MON = LocalDate.of(2026, 3, 2);
    private static final LocalDate TUE = LocalDate.of(2026, 3, 3);
    private static final LocalDate SAT = LocalDate.of(2026, 3, 7);
    private static final EnrichedLocalDates DAYS = new EnrichedLocalDates(List.of(
            new EnrichedLocalDate(MON, false), new EnrichedLocalDate(TUE, false), new EnrichedLocalDate(SAT, false)));

    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            st.executeUpdate("create database " + SOURCE_DB);
            try (PreparedStatement insert = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.powerkey', ?, 1, ?)")) {
                for (String[] setting : SETTINGS) {
                    insert.setString(1, setting[0]);
                    insert.setString(2, setting[1]);
                    insert.executeUpdate();
                }
            }
        }
        try (Connection source = source();
             Statement st = source.createStatement()) {
            st.executeUpdate("create table view_konta_den (os_cislo text, den integer, konto_id integer, hodnota_minuty integer)");
            // 2550: 8 h worked on Monday, vacation on Tuesday, 2 h on Saturday; 62 is the work fund
            row(source, "2550", MON, 211, 480);
            row(source, "2550", MON, 62, 480);
            row(source, "2550", TUE, 8, 480);
            row(source, "2550", TUE, 62, 480);
            row(source, "2550", SAT, 211, 120);
            // 2551: 7 h worked and 1 h at the doctor's on Monday, 8 h on Tuesday
            row(source, "2551", MON, 211, 420);
            row(source, "2551", MON, 7, 60);
            row(source, "2551", MON, 62, 480);
            row(source, "2551", TUE, 211, 480);
            row(source, "2551", TUE, 62, 480);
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
        st.executeUpdate("delete from ini_file where fk_sekce = 'integ.powerkey'");
        st.executeUpdate("drop database if exists " + SOURCE_DB);
    }

    private static Connection source() throws Exception {
        return DriverManager.getConnection(SOURCE_URL, "portaro", "portaro");
    }

    private static void row(Connection source, String personalNumber, LocalDate day, int account, int minutes) throws Exception {
        try (PreparedStatement insert = source.prepareStatement("insert into view_konta_den (os_cislo, den, konto_id, hodnota_minuty) values (?, ?, ?, ?)")) {
            insert.setString(1, personalNumber);
            insert.setInt(2, (int) (day.toEpochDay() - LocalDate.of(1998, 1, 1).toEpochDay()) + 1);
            insert.setInt(3, account);
            insert.setInt(4, minutes);
            insert.executeUpdate();
        }
    }

    @SuppressWarnings("unchecked")
    private static WorkAtendanceReport load(String personalNumber) {
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        return program.ctx.getBean("workAttendanceReportLoader", WorkAttendanceReportLoader.class).load(List.of(personalNumber), DAYS, root);
    }

    /** The month as "fund|worked|plan|overtime|weekend overtime|vacation|doctor" and each day as "date:standard work|overtime work|absence reasons". */
    private static List<String> report(WorkAtendanceReport report) {
        WorkAtendanceReportSummary s = report.summary();
        return Stream.concat(
                Stream.of(s.fund() + "|" + s.worked() + "|" + s.plan() + "|" + s.totalOvertime() + "|" + s.weekendAndHolidayOvertime() + "|" + s.vacation() + "|" + s.doctorVisit()),
                report.days().stream().map(d -> d.day().date() + ":" + d.standardWork() + "|" + d.overtimeWork() + "|" + d.absence().duration() + d.absence().reasons())
        ).toList();
    }

    @Test
    void reportsOfTwoPeopleFromThePowerkeyDatabaseFollowItsRows() throws Exception {
        assertEquals(List.of("PT16H|PT10H|PT8H|PT2H|PT2H|PT8H|PT0S",
                "2026-03-02:PT8H|PT0S|PT0S[]", "2026-03-03:PT0S|PT0S|PT8H[VACATION]", "2026-03-07:PT0S|PT2H|PT0S[]"), report(load("2550")));
        // the personal number is asked without its leading zeros
        assertEquals(List.of("PT16H|PT15H|PT15H|PT0S|PT0S|PT0S|PT1H",
                "2026-03-02:PT7H|PT0S|PT1H[DOCTOR_VISIT]", "2026-03-03:PT8H|PT0S|PT0S[]", "2026-03-07:PT0S|PT0S|PT0S[]"), report(load("002551")));

        // Powerkey's rows change: 2551 worked 9 h on Tuesday, an hour over the plan
        try (Connection source = source();
             Statement st = source.createStatement()) {
            st.executeUpdate("update view_konta_den set hodnota_minuty = 540 where os_cislo = '2551' and konto_id = 211 and hodnota_minuty = 480");
            // a harmless mistake: a row of an account the program doesn't know is left out
            row(source, "2550", MON, 999, 600);
        }
        assertEquals(List.of("PT16H|PT16H|PT15H|PT1H|PT0S|PT0S|PT1H",
                "2026-03-02:PT7H|PT0S|PT1H[DOCTOR_VISIT]", "2026-03-03:PT9H|PT0S|PT0S[]", "2026-03-07:PT0S|PT0S|PT0S[]"), report(load("2551")));
        assertEquals(List.of("PT16H|PT10H|PT8H|PT2H|PT2H|PT8H|PT0S",
                "2026-03-02:PT8H|PT0S|PT0S[]", "2026-03-03:PT0S|PT0S|PT8H[VACATION]", "2026-03-07:PT0S|PT2H|PT0S[]"), report(load("2550")));
    }

    @Test
    void aDayOfVacationOnBothVacationAccountsNamesVacationOnce() throws Exception {
        // 2554: half a day of vacation (account 8) and half a day of hourly vacation (257) on Monday
        try (Connection source = source()) {
            row(source, "2554", MON, 8, 240);
            row(source, "2554", MON, 257, 240);
            row(source, "2554", MON, 62, 480);
        }
        assertEquals(List.of("PT8H|PT0S|PT0S|PT0S|PT0S|PT8H|PT0S",
                "2026-03-02:PT0S|PT0S|PT8H[VACATION]", "2026-03-03:PT0S|PT0S|PT0S[]", "2026-03-07:PT0S|PT0S|PT0S[]"), report(load("2554")));
    }

    @Test
    void twoAlikeRowsOfADayCountInTheDayAsInTheMonth() throws Exception {
        // 2555: 6 h worked and two doctor's visits of an hour on Monday, Powerkey's two rows of them alike
        try (Connection source = source()) {
            row(source, "2555", MON, 211, 360);
            row(source, "2555", MON, 7, 60);
            row(source, "2555", MON, 7, 60);
            row(source, "2555", MON, 62, 480);
        }
        assertEquals(List.of("PT8H|PT6H|PT6H|PT0S|PT0S|PT0S|PT2H",
                "2026-03-02:PT6H|PT0S|PT2H[DOCTOR_VISIT]", "2026-03-03:PT0S|PT0S|PT0S[]", "2026-03-07:PT0S|PT0S|PT0S[]"), report(load("2555")));
    }
}
