package cz.sollania.portaro.ext.obalkyknih.db;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;

import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty pro přebaly
 */
public class ObalkyknihConstants {

	/**
	 * Datové typy pro vyhledávání
	 */
	public static class ObalkyknihDatatype {

		/**
		 * Datový typ pro stavy stahování
		 */
		public static final ScalarDatatype DOWNLOAD_STATE = Datatype.scalar(
			"DOWNLOAD_STATE",
			Obalkyknih.State.class,
			Short.class
		);
	}

	/**
	 * Parametry pro vyhledávání záznamů se zpracovanými obaly
	 */
	public static class SearchParams implements SearchParamsConstants {

		/**
		 * Stav načtení přebalů
		 */
		public static final JavatypedDatatypedProperty<List<Obalkyknih.State>> DOWNLOAD_STATE = PropertyFactory.ofSearchProperty(
			"downloadState",
			Texts.ofNative("Status stahování z obalkyknih.cz"),
			Datatype.listOf(ObalkyknihDatatype.DOWNLOAD_STATE),
			TypeDescriptor.valueOf(Obalkyknih.State.class)
		);

		/**
		 * Včetně zpracovaných
		 */
		public static final JavatypedDatatypedProperty<Boolean> INCLUDE_PRESENT_DATA = PropertyFactory.ofSearchProperty(
			"includePresentData",
			Texts.ofNative("Data s propojením do FULLTEXT_SOUBORY"),
			CoreConstants.Datatype.BOOLEAN,
			TypeDescriptor.valueOf(Boolean.class)
		);

		/**
		 * Včetně nezpracovaných
		 */
		public static final JavatypedDatatypedProperty<Boolean> INCLUDE_MISSING_DATA = PropertyFactory.ofSearchProperty(
			"includeMissingData",
			Texts.ofNative("Data bez propojení do FULLTEXT_SOUBORY"),
			CoreConstants.Datatype.BOOLEAN,
			TypeDescriptor.valueOf(Boolean.class)
		);

	}

}
