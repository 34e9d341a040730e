/*
 * Names the tables and columns read by the historical places loader as string constants, one
 * nested class per table, so query building, the join and result-set reads all use the same names.
 */
package cz.sollania.portaro.proveniencesmap;

public class ProveniencesDb {

	public static class OPAC_PLACES_HISTORY {

		public static final String TABLE			= "opac_places_history";

		public static final String ID				= "id";

		public static final String RECORD_ID		= "record_id";

		public static final String TITLE					= "title";

		public static final String TYPE_RECORD_ID	= "type_record_id";

		public static final String YEAR_FROM				= "year_from";

		public static final String YEAR_TO			= "year_to";

		public static final String LAT				= "lat";

		public static final String LNG = "lng";

		public static final String PLACE			= "place";

		public static final String PROFESSION		= "profession";

		public static final String SEX				= "sex";
	}


	/**
	 * Link table giving a place its types: each row pairs a place (PLACES_ID, matched against
	 * OPAC_PLACES_HISTORY.ID) with one type record, so a place with several types has several
	 * rows.
	 */
	public static class PLACES_HISTORY_TYPE_RECORD {

		public static final	String TABLE				= "places_history_type_record";

		public static final String ID					= "id";

		public static final String PLACES_ID			= "places_id";

		public static final String TYPE_RECORD_ID		= "type_record_id";
	}
}
