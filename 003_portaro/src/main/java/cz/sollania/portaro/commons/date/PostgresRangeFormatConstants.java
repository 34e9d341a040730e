package cz.sollania.portaro.commons.date;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

/**
 * Formáty hranic rozsahů tsrange a tstzrange, jak je PostgreSQL vypisuje a přijímá,
 * např. 2024-05-01 10:15:30.123456 (bez zóny) a 2024-05-01 10:15:30+02 (se zónou).
 */
public class PostgresRangeFormatConstants {

    public static final DateTimeFormatter DATETIME_NOTZ_FORMAT = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd HH:mm:ss")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 6, true).optionalEnd()
            .toFormatter();

    public static final DateTimeFormatter DATETIME_TZ_FORMAT = new DateTimeFormatterBuilder()
            .append(DATETIME_NOTZ_FORMAT)
            .appendOffset("+HH:mm", "+00")
            .toFormatter();
}
