/*
 * Holds the fixed values shared by the SIP2 code: character counts of message parts, delimiter and
 * single-character values, two-letter field codes, a time zone, a date format, a username and
 * item-property markers. Sip2ChecksumableMessage uses the counts, the carriage-return terminator
 * and the AZ code to find, strip and build the checksum field at the end of a message. The nested
 * classes group the constants by kind and hold nothing but static final values.
 */
package cz.sollania.portaro.sip2;

import cz.sollania.portaro.CoreConstants;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class Sip2Constants {

	public static final String PROTOCOL_VERSION_2_00 = "2.00";

	/**
	 * These counts fix the message layout used for checksum parsing: a two-character command code
	 * at the start and, at the end, a two-character field name followed by a four-character
	 * checksum, six characters in total.
	 */
	public static final int COMMAND_NUMBER_CHARACTERS_COUNT = 2;
	public static final int FIELD_NAME_CHARACTERS_COUNT = 2;
	public static final int CHECKSUM_CHARACTERS_COUNT = 4;

	public static final ZoneId CZECH_TIME_ZONE = ZoneId.of("Europe/Prague");

	public static final String SIP2_SERVER_USER_USERNAME = "verbissip2server";
	/**
	 * The pattern prints a two-digit day, a two-digit month and a four-digit year separated by
	 * dots; the attached zone lets the formatter also print instants, which it first shifts into
	 * that zone.
	 */
	public static final DateTimeFormatter LOCAL_DATE_FORMATTER =
			DateTimeFormatter.ofPattern("dd.MM.yyyy")
					.withZone(CoreConstants.CZECH_TIME_ZONE_ID);

	/**
	 * Characters used when building and reading message text.
	 */
	public static final class CommandCharacters {

		/**
		 * The pipe separates variable-length fields; DELIM_STRING holds the same character as a
		 * String for calls that need text rather than a char.
		 */
		public static final char DELIM = '|';
		public static final String DELIM_STRING = String.valueOf(DELIM);
		public static final char ZERO = '0';
		public static final char ONE = '1';
		public static final char N = 'N';
		public static final char Y = 'Y';
		public static final char SPACE = ' ';
		public static final char U = 'U';
		/**
		 * The terminator is a carriage return, not a line feed; Sip2ChecksumableMessage.of removes
		 * one of them from the end before it looks for the checksum.
		 */
		public static final char NEWLINE = '\r';

	}

	/**
	 * Delimiter and text markers for item-property values rather than for the SIP2 field structure
	 * itself.
	 */
	public static final class Specialities {

		public static final String ITEM_PROPERTIES_DELIMITER = ";";
		public static final String ITEM_PROPERTIES_HOLD_PATRON_ID_PREFIX = "holdPatronId:";

		public static final String ITEM_PROPERTIES_LOAN_MEDIUM_TAG_ELECTRONIC = "loan-medium:electronic";
		public static final String ITEM_PROPERTIES_LOAN_MEDIUM_TAG_PHYSICAL = "loan-medium:physical";

	}

	/**
	 * Two-letter field identifiers that precede a field's value in the message; each has the
	 * length given by FIELD_NAME_CHARACTERS_COUNT, which the checksum parsing relies on for AZ.
	 */
	public static final class FieldCodes {

		/**
		 * Marks the checksum field, which Sip2ChecksumableMessage reads from the last six
		 * characters and appends when building a message.
		 */
		public static final String AZ_CHECKSUM = "AZ";
		public static final String AY_SEQUENCE = "AY";
		public static final String BH_CURRENCY_TYPE = "BH";
		public static final String AO_INSTITUTION_ID = "AO";
		public static final String AB_ITEM_IDENTIFIER = "AB";
		public static final String AA_PATRON_IDENTIFIER = "AA";
		public static final String AC_TERMINAL_PASSWORD = "AC";
		public static final String AD_PATRON_PASSWORD = "AD";

		public static final String CH_ITEM_PROPERTIES = "CH";

		public static final String AP_CURRENT_LOCATION = "AP";
		public static final String BI_CANCEL = "BI";

		public static final String BO_FEE_ACKNOWLEDGED = "BO";

		public static final String AS_HOLD_ITEM_TYPE = "AS";
		public static final String AT_OVERDUE_ITEM_TYPE = "AT";
		public static final String AU_CHARGED_ITEM_TYPE = "AU";
		public static final String AV_FINE_ITEM_TYPE = "AV";
		public static final String BU_RECALL_ITEM_TYPE = "BU";
		public static final String CD_UNAVAILABLE_HOLD_ITEM_TYPE = "CD";

		public static final String AM_LIBRARY_NAME = "AM";
		public static final String BX_SUPPORTED_MESSAGES = "BX";
		public static final String AN_TERMINAL_LOCATION = "AN";
		public static final String AF_SCREEN_MESSAGE = "AF";
		public static final String AG_PRINT_LINE = "AG";

		public static final String AQ_PERMANENT_LOCATION = "AQ";
		public static final String AJ_TITLE_IDENTIFIER = "AJ";
		public static final String CL_SORT_BIN = "CL";
		public static final String CR_COLLECTION_CODE = "CR";
		public static final String CS_CALL_NUMBER = "CS";

		public static final String CT_DESTINATION_LOCATION = "CT";
		public static final String CY_HOLD_PATRON_ID = "CY";
		public static final String DA_HOLD_PATRON_NAME = "DA";
		public static final String AH_DUE_DATE = "AH";
		public static final String CI_SECURITY_INHIBIT = "CI";
		public static final String BV_FEE_AMOUNT = "BV";
		public static final String BK_TRANSACTION_ID = "BK";
		public static final String BW_EXPIRATION_DATE = "BW";
		public static final String BR_QUEUE_POSITION = "BR";
		public static final String BS_PICKUP_LOCATION = "BS";
		public static final String MA_BIB_ID = "MA";
		public static final String MB_ISBN = "MB";
		public static final String MC_LCCN = "MC";

		public static final String CF_HOLD_QUEUE_LENGTH = "CF";
		public static final String CJ_RECALL_DATE = "CJ";
		public static final String CM_HOLD_PICKUP_DATE = "CM";

		public static final String BG_OWNER = "BG";
		public static final String AE_PERSONAL_NAME = "AE";
		public static final String BL_VALID_PATRON = "BL";
		public static final String CQ_VALID_PATRON_PASSWORD = "CQ";

		public static final String BZ_HOLD_ITEMS_LIMIT = "BZ";
		public static final String CA_OVERDUE_ITEMS_LIMIT = "CA";
		public static final String CB_CHARGED_ITEMS_LIMIT = "CB";
		public static final String CC_FEE_LIMIT = "CC";

		public static final String BD_HOME_ADDRESS = "BD";
		public static final String BE_EMAIL = "BE";
		public static final String BF_PHONE = "BF";
		public static final String PB_BIRTH_DATE = "PB";

		public static final String PA_PAC_ACCESS_TYPE = "PA";
		public static final String ZY_PATRON_TYPE = "ZY";

		public static final String PT_PATRON_GROUP = "PT";
		public static final String BM_RENEWED_ITEM = "BM";
		public static final String BN_UNRENEWED_ITEM = "BN";

		public static final String CV_ALERT_TYPE = "CV";
		public static final String AL_BLOCKED_CARD_MESSAGE = "AL";
		public static final String CG_FEE_IDENTIFIER = "CG";
		public static final String BT_FEE_TYPE = "BT";
		public static final String BY_HOLD_TYPE = "BY";
		public static final String CN_USER_NAME = "CN";
		public static final String CO_PASSWORD = "CO";
		public static final String CP_CIRCULATION_LOCATION = "CP";
		public static final String CK_MEDIA_TYPE = "CK";
		public static final String BP_START_ITEM = "BP";
		public static final String BQ_END_ITEM = "BQ";
		public static final String FV_IGNORABLE_ERROR = "FV";

		/**
		 * Second name for the same "FV" code, so a value compared against either constant matches
		 * the same field.
		 */
		public static final String FV_ERROR_IGNORANCE = FV_IGNORABLE_ERROR;

	}

}
