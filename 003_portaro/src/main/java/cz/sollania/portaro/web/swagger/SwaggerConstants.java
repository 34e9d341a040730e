/*
 * Holds example strings for documented schemas: a duration, a year-month, zoned month and date
 * forms, and a matching from/to instant pair.
 */
package cz.sollania.portaro.web.swagger;

public class SwaggerConstants {
    public static final String SCHEMA_EXAMPLE_DURATION = "PT117H49M";
    public static final String SCHEMA_EXAMPLE_YEAR_MONTH = "2024-12";
    public static final String SCHEMA_EXAMPLE_ZONED_YEAR_MONTH = "2024-12@Europe/Prague";
    public static final String SCHEMA_EXAMPLE_ZONED_DATE = "2024-12-24@Europe/Prague";
    /**
     * This instant and the next bound one month as a from/to pair.
     */
    public static final String SCHEMA_EXAMPLE_FROM_INSTANT = "2024-12-01T00:00:00.00+01:00";
    public static final String SCHEMA_EXAMPLE_TO_INSTANT = "2025-01-01T00:00:00.00+01:00";
}
