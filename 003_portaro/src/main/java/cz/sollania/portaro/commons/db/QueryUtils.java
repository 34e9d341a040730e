package cz.sollania.portaro.commons.db;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Arrays;

/**
 * Utilita pro psani SQL dotazu v Jave.
 */
public class QueryUtils {

    /**
     * Vraci identifikaci COUNT(*) se sloupcem pocet, pouziti jen v pripadech, kdy je count(*) 'nereferencovane' (pomoci aliasu 'pocet')
     */
    public static final String COUNT_ALL__POCET = "count(*) pocet";

    /**
     * Vraci operator equals (symbolicke '=').
     */
    public static final String EQ = " = ";

    /**
     * Vraci operator greater than or equal (symbolicke '>=').
     */
    public static final String GTEQ = " >= ";

    /**
     * Vraci operator not equal (symbolicke '<>').
     */
    public static final String NEQ = " <> ";

    /**
     * Vraci operator for tab-column reference (symbolicke '.').
     */
    public static final String DOT = ".";

    /**
     * Vraci logicky operator (symbolicke 'and').
     */
    public static final String AND = " and ";

    /**
     * Vraci logicky operator (symbolicke 'or').
     */
    public static final String OR = " or ";

    /**
     * Vraci klicove slovo pro extrakci dne z data (symbolicke 'DAY').
     */
    public static final String DAY = "DAY";

    /**
     * Vraci klicove slovo pro extrakci mesice z data (symbolicke 'MONTH').
     */
    public static final String MONTH = "MONTH";

    /**
     * Vraci klicove slovo pro extrakci roku z data (symbolicke 'YEAR').
     */
    public static final String YEAR = "YEAR";

    /**
     * Vraci podminku, ktera je vzdy nepravdiva.
     */
    public static final String EQ_FALSE = "1 != 1";

    /**
     * Vraci klicove slovo pro null v SQL dotazu.
     */
    public static final String NULL = "null";

    /**
     * Maximalni velikost VARCHAR
     */
    public static final int VARCHAR_MAX_LENGTH = 8000;


    /**
     * Joins two table-qualified columns with " = ", e.g. ("a", "id", "b", "a_id") gives "a.id =
     * b.a_id". No quoting or escaping is applied to any part.
     */
    public static String COLSEQ(String table1, String col1, String table2, String col2) {
        return "%s.%s = %s.%s".formatted(table1, col1, table2, col2);
    }

    /**
     * The right side goes in through its toString() as is. A string value must already be wrapped,
     * e.g. with VALUE, to become an SQL literal.
     */
    public static String COLSEQ(String c1, Object c2) {
        return "%s = %s".formatted(c1, c2);
    }

    public static String COLSGTEQ(String c1, Object c2) {
        return "%s >= %s".formatted(c1, c2);
    }

    public static String COLSNEQ(String c1, Object c2) {
        return "%s <> %s".formatted(c1, c2);
    }

    /**
     * Builds the same shape as the four-argument COLSEQ, but through TC and with " <> ".
     */
    public static String COLSNEQ(String table1, String col1, String table2, String col2) {
        return "%s <> %s".formatted(TC(table1, col1), TC(table2, col2));
    }

    public static String and(String c1, String c2) {
        return "%s and %s".formatted(c1, c2);
    }

    public static String WHOLE(String table) {
        //Vrátí tabulku.(slovně tečka) *
        return TC(table, "*");
    }

    public static String AS(Object tableOrValue, String alias) {
        //Vrátí objekt mezerou a aliasem.
        return "%s %s".formatted(tableOrValue, alias);
    }

    /**
     * The value is put between apostrophes without changes, e.g. ("x", "typ") gives "'x' typ".
     */
    public static String VALUE_AS(String value, String alias) {
        //Vrátí hodnotu uzavřenou v apostrofech, mezeru a alias.
        return AS("'%s'".formatted(value), alias);
    }

    /**
     * Uses value.toString(). A null value gives the text 'null' in quotes, not the SQL NULL
     * keyword.
     */
    public static String VALUE(Object value) {
        // Vrátí hodnotu v apostrofech: '<hodnota>'
        return "'" + value + "'";
    }

    public static String TC(String table, String column) {
        //Aplikace tečky na tabulku a sloupec.
        return "%s.%s".formatted(table, column);
    }

    public static String CASE(String when, String then) {
        return "case when %s then %s end".formatted(when, then);
    }

    public static String DISTINCT(String column) {
        return "distinct %s".formatted(column);
    }

    public static String COUNT(String column) {
        return FN("count", column);
    }

    public static String MAX(String column) {
        return FN("max", column);
    }

    public static String MIN(String column) {
        return FN("min", column);
    }

    public static String sum(String column) {
        return FN("sum", column);
    }

    public static String plus(String column1, String column2) {
        return "%s + %s".formatted(column1, column2);
    }

    public static String trim(String column) {
        return FN("trim", column);
    }

    public static String upper(String column) {
        return FN("upper", column);
    }

    public static String lower(String column) {
        return FN("lower", column);
    }

    /**
     * The arguments are joined with ", ", e.g. ("a", "b") gives "unnest(a, b)".
     */
    public static String unnest(String... contents) {
        return FN("unnest", String.join(", ", contents));
    }

    /**
     * Uses the SQL-standard "from ... for" form, e.g. ("name", 1, 3) gives "substring(name from 1
     * for 3)".
     */
    public static String substring(String column, int from, int length) {
        return FN("substring", "%s from %d for %d".formatted(column, from, length));
    }

    public static String charLength(String column) {
        return FN("char_length", column);
    }

    /**
     * Example: ("title", 10) gives "char_length(title) <= 10".
     */
    public static String charLengthLtEq(String column, int length) {
        return charLength(column) + " <= " + length;
    }

    public static String charLengthGt(String column, int length) {
        return charLength(column) + " > " + length;
    }

    public static String IS_NOT_NULL(String column) {
        return column + " is not null";
    }

    public static String varchar(int length) {
        return ("varchar(%d)").formatted(length);
    }

    /**
     * The what argument is meant to be DAY, MONTH or YEAR, e.g. ("YEAR", "d") gives "extract(YEAR
     * from d)".
     */
    public static String EXTRACT(String what, String column) {
        return FN("extract", what + " from " + column);
    }

    public static String EXTRACT_DAY_FROM(String column) {
        return EXTRACT("DAY", column);
    }

    public static String EXTRACT_MONTH_FROM(String column) {
        return EXTRACT("MONTH", column);
    }

    public static String EXTRACT_YEAR_FROM(String column) {
        return EXTRACT("YEAR", column);
    }

    public static String cast(String column, String type) {
        return FN("cast", column + " as " + type);
    }

    /**
     * The column name becomes the alias of a null literal, e.g. "x" gives "null x".
     */
    public static String NULL_AS(String column) {
        return AS("null", column);
    }

    /**
     * Adding 1 turns the column into an expression, so an index on the column cannot serve the
     * condition. The compared value must be shifted by one to match: column+1 = v matches rows
     * where column = v - 1.
     */
    public static String withoutIndex(String column) {
        //Pri nasazovani indexovych sloupcu / dotazu je tu pro tento pripad option na nepouziti indexu.
        return column + "+1";
    }

    /**
     * Appending an empty string keeps the value unchanged but makes it an expression, so an index
     * on the column is not used.
     */
    public static String withoutIndexString(String column) {
        //Pri nasazovani indexovych sloupcu / dotazu je tu pro tento pripad option na nepouziti indexu.
        return column + " || ''";
    }

    /**
     * Unlike unnest, the arguments are joined with "," and no space, e.g. ("a", "b") gives
     * "coalesce(a,b)".
     */
    public static String COALESCE(String... columns) {
        return FN("coalesce", StringUtil.listToString(Arrays.asList(columns), ","));
    }

    /**
     * Every function helper here builds its text through this method. The parameter is not wrapped
     * or checked.
     */
    public static String FN(String fn, String param) {
        //Vrátí funkci nad parametrem.
        return fn + "(" + param + ")";
    }

    public static String exists(Object content) {
        return "exists (" + content + ")";
    }

    public static String notExists(Object content) {
        return "not exists (" + content + ")";
    }

    /**
     * Parentheses let a composed condition or subquery keep its grouping when combined with
     * and/or.
     */
    public static String enclose(Object content) {
        return "(" + content + ")";
    }

    public static String array(Object of) {
        return "array[" + of + "]";
    }

    /**
     * Uses the SQL || operator to concatenate arrays, e.g. ("tags", "array['x']") gives "tags ||
     * array['x']".
     */
    public static String appendToArray(String array, String appendix) {
        return array + " || " + appendix;
    }

}
