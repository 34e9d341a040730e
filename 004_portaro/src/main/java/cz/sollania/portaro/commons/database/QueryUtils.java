/*
 * Static helpers that build SQL fragments by plain string concatenation, so calls can nest:
 * COUNT(DISTINCT("t.id")) gives "count(distinct t.id)". Arguments are inserted exactly as given,
 * with no quoting or escaping, and each result is meant to be part of a larger query.
 */
package cz.sollania.portaro.commons.database;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Arrays;

public class QueryUtils {

	/**
	 * A count select item that already carries its alias, in the same space-separated form that AS
	 * produces.
	 */
	public static final String COUNT_ALL__POCET = "count(*) pocet";
	public static final String EQ = " = ";
	public static final String DOT = ".";
	public static final String AND = " AND ";
	public static final String DAY = "DAY";
	public static final String MONTH = "MONTH";
	public static final String YEAR = "YEAR";
	/**
	 * A predicate that is false for every row, for places where a condition must match nothing.
	 */
	public static final String EQ_FALSE = "1 != 1";
	public static final String NULL = "NULL";
	
	/**
	 * COLSEQ = column equal
	 */
	public static String COLSEQ(String table1, String col1, String table2, String col2) {
		// Example: COLSEQ("a", "id", "b", "a_id") gives "a.id = b.a_id".
		return table1 + DOT + col1 + EQ + table2 + DOT + col2;
	}
	public static String COLSEQ(String c1, Object c2) {
		// The second operand is rendered through its toString, so the number 5 yields "c = 5" and
		// a string is inserted without quotes.
		return c1 + EQ + c2;
	}

	public static String WHOLE(String table) {
		return TC(table, "*");
	}

	public static String AS(Object tableOrValue, String alias) {
		// No AS keyword is written: AS("t", "x") gives "t x", and NULL_AS("c") gives "NULL c".
		return tableOrValue + " " + alias;
	}

	/**
	 * TC = table column
	 */
	public static String TC(String table, String column) {
		return table + "." + column;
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

	public static String SUM(String column) {
		return FN("sum", column);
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

	public static String EXTRACT(String what, String column) {
		// Example: EXTRACT_YEAR_FROM("d") gives "EXTRACT(YEAR from d)".
		return FN("EXTRACT", what + " from " + column);
	}

	public static String EXTRACT_DAY_FROM(String column) {
		return EXTRACT(DAY, column);
	}

	public static String EXTRACT_MONTH_FROM(String column) {
		return EXTRACT(MONTH, column);
	}

	public static String EXTRACT_YEAR_FROM(String column) {
		return EXTRACT(YEAR, column);
	}

	public static String CAST(String column, String type) {
		return FN("CAST", column + " AS " + type);
	}

	public static String NULL_AS(String column) {
		return AS(NULL, column);
	}

	public static String NULLS_FIRST(String column) {
		return column + " nulls first";
	}

	public static String NULLS_LAST(String column) {
		return column + " nulls last";
	}

	public static String withoutIndex(String column) {
		return column + "+1";
	}

	public static String withoutIndexString(String column) {
		return column + " || ''";
	}

	public static String COALESCE(String... columns) {
		// The columns are passed to StringUtil.listToString with a comma delimiter, and the result
		// is wrapped as COALESCE(...).
		return FN("COALESCE", StringUtil.listToString(Arrays.asList(columns), ","));
	}

	public static String FN(String fn, String col) {
		// Every function helper above goes through this method, which produces name(argument) with
		// no space before the parenthesis.
		return fn + "(" + col + ")";
	}
}
