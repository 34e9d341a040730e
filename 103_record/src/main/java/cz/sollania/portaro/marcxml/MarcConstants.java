package cz.sollania.portaro.marcxml;

import java.time.format.DateTimeFormatter;

/**
 * Konstanty formatu MARC XML (MARC21 slim), jak ho pise a cte appserver.
 */
public class MarcConstants {

    public static final String MARC21_SLIM_NAMESPACE = "http://www.loc.gov/MARC21/slim";

    /**
     * Datum v podpoli, napr. 5. brezna 2024 je "20240305" (stejne jako surovy format data v detailu zaznamu).
     */
    public static final String MARCXML_DATE_FORMAT = "yyyyMMdd";
    public static final DateTimeFormatter MARCXML_LOCAL_DATE_FORMATTER = DateTimeFormatter.ofPattern(MARCXML_DATE_FORMAT);

    /**
     * Datum a cas v podpoli, jako cas na hodinach v dane zone (zonu dodava prevodnik), napr. "20240305143000".
     */
    public static final String MARCXML_INSTANT_FORMAT = "yyyyMMddHHmmss";
    public static final DateTimeFormatter MARCXML_INSTANT_FORMATTER = DateTimeFormatter.ofPattern(MARCXML_INSTANT_FORMAT);

}
