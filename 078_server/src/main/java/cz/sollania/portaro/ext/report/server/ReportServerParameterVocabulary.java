package cz.sollania.portaro.ext.report.server;

/**
 * Slovník klíčů speciálních šablonových parametrů přijímajících fixní hodnoty, očekávaných ve výstupech sestav.
 * @see cz.sollania.portaro.ext.report.server.datatypes.PrintParameter
 */
public class ReportServerParameterVocabulary {
	/**
	 * Parameter keys with a fixed meaning. The form creator matches the location, department and
	 * reader category names exactly (case-sensitive) to offer a choice list instead of free input.
	 */
	public static final String DEPARTMENT_PARAMETER_NAME = "contextDepartment";
	public static final String LOCALE_PARAMETER_NAME = "locale";
	public static final String LOCATION_PARAMETER_NAME = "validLocation";
	public static final String SELECTED_DEPARTMENT_PARAMETER_NAME = "department";
	public static final String READER_CATEGORY_PARAMETER_NAME = "readerCategory";
}
