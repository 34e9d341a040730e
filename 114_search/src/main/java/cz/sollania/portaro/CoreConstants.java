package cz.sollania.portaro;

import cz.sollania.portaro.datatype.ScalarDatatype;

import java.time.ZoneId;
import java.util.TimeZone;

/**
 * Konstanty jadra aplikace.
 */
public class CoreConstants {

    public static final ZoneId CZECH_TIME_ZONE_ID = ZoneId.of("Europe/Prague");
    public static final TimeZone CZECH_TIME_ZONE = TimeZone.getTimeZone(CZECH_TIME_ZONE_ID);

    /**
     * Zakladni datove typy (nazvy odpovidaji nazvum datovych typu ulozenym v databazi).
     */
    public static class Datatype {
        public static final ScalarDatatype TEXT = cz.sollania.portaro.datatype.Datatype.scalar("TEXT");
        public static final ScalarDatatype NUMBER = cz.sollania.portaro.datatype.Datatype.scalar("NUMBER");
        public static final ScalarDatatype BOOLEAN = cz.sollania.portaro.datatype.Datatype.scalar("BOOLEAN");
        public static final ScalarDatatype DATE = cz.sollania.portaro.datatype.Datatype.scalar("DATE");
        public static final ScalarDatatype DEPARTMENT = cz.sollania.portaro.datatype.Datatype.scalar("DEPARTMENT");
        public static final ScalarDatatype DATASOURCE = cz.sollania.portaro.datatype.Datatype.scalar("DATASOURCE");
        /** Vychozi datovy typ hodnot faset */
        public static final ScalarDatatype FACET_VALUE = cz.sollania.portaro.datatype.Datatype.scalar("FACET_VALUE");
    }
}
