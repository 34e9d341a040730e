package cz.sollania.portaro.sip2;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * SIP2 command types keyed by their two-character command number. Lookups go through CODEBOOK by
 * id, so each id must stay unique. Names need not be unique: SC_RESEND and ACS_RESEND_REQUEST both
 * use "Resend".
 */
@RequiredArgsConstructor
@Getter
public enum CommandType implements Identified<String> {
	/**
	 * Blokace ctenare:
	 */
	BLOCK_PATRON_REQUEST("01", "Block Patron"),
	/**
	 * Hlaseni o ukonceni vypujcky:
	 */
	CHECKIN_REQUEST("09", "Checkin"),
	/**
	 * Potravrdeni o ukonceni vypujcky:
	 */
	CHECKIN_RESPONSE("10", "Checkin response"),
	/**
	 * Hlaseni o zahajeni vypujcky:
	 */
	CHECKOUT_REQUEST("11", "Checkout"),
	/**
	 * Potravrdeni o zahajeni vypujcky:
	 */
	CHECKOUT_RESPONSE("12", "Checkout response"),
	/**
	 * Hlaseni o rezervaci polozky:
	 */
	HOLD_REQUEST("15", "Hold"),
	/**
	 * Potrvzeni o rezervaci polozky:
	 */
	HOLD_RESPONSE("16", "Hold response"),
	/**
	 * Pozadavek na informace o polozce
	 */
	ITEM_INFORMATION_REQUEST("17", "Item Information"),
	/**
	 * Informace o polozce
	 */
	ITEM_INFORMATION_RESPONSE("18", "Item Information response"),
	/**
	 * Aktualizace stavu polozky:
	 */
	ITEM_STATUS_UPDATE_REQUEST("19", "Item Status Update"),
	/**
	 * Potvrzeni aktualizace stavu polozky:
	 */
	ITEM_STATUS_UPDATE_RESPONSE("20", "Item Status Update response"),
	/**
	 * Pozadavek na stav ctenare:
	 */
	PATRON_STATUS_REQUEST("23", "Patron Status"),
	/**
	 * Potvrzeni o stavu ctenare:
	 */
	PATRON_STATUS_RESPONSE("24", "Patron Status response"),
	/**
	 * Pozadavek na obnove opravneni ctenare:
	 */
	PATRON_ENABLE_REQUEST("25", "Patron Enable"),
	/**
	 * Potvrzeni o obnove opravneni ctenare:
	 */
	PATRON_ENABLE_RESPONSE("26", "Patron Enable response"),
	/**
	 * Pozadavek na obnoveni vypujcky:
	 */
	RENEW_REQUEST("29", "Renew"),
	/**
	 * Potvrzeni o obnoveni vypujcky (extenzi):
	 */
	RENEW_RESPONSE("30", "Renew response"),
	/**
	 * Pozadavek na ukonceni sezeni ctenare:
	 */
	END_PATRON_SESSION_REQUEST("35", "End Patron Session"),
	/**
	 * Potvrzeni o ukonceni sezeni ctenare:
	 */
	END_SESSION_RESPONSE("36", "End Patron Session response"),
	/**
	 * Pozadavek, ze uhrada/odpis penize byl uskutecnen:
	 */
	FEE_PAID_REQUEST("37", "Fee Paid"),
	/**
	 * Potvrzeni, ze uhrada/odpis penize byl uskutecnen:
	 */
	FEE_PAID_RESPONSE("38", "Fee Paid response"),
	/**
	 * Pozadavek na informace ohledne ctenare:
	 */
	PATRON_INFORMATION_REQUEST("63", "Patron Information"),
	/**
	 * Informace ohledne ctenare:
	 */
	PATRON_INFORMATION_RESPONSE("64", "Patron Information response"),
	/**
	 * Pozadavek na prodlouzeni vsech vypujcek ctenare:
	 */
	RENEW_ALL_REQUEST("65", "Renew All"),
	/**
	 * Odpoved na pozadavek o prodlouzeni vsech vypujcek:
	 */
	RENEW_ALL_RESPONSE("66", "Renew All response"),
	/**
	 * Pozadavek na prihlaseni:
	 */
	LOGIN_REQUEST("93", "Login"),
	/**
	 * Potvrzeni o prihlaseni:
	 */
	LOGIN_RESPONSE("94", "Login response"),
	/**
	 * Pozadavek na opakovani posledniho pozadavku:
	 */
	SC_RESEND("96", "Resend"),
	/**
	 * Pozadavek na opakovani posledniho pozadavku:
	 */
	ACS_RESEND_REQUEST("97", "Resend"),
	/**
	 * Informace o stavu ACS:
	 */
	ACS_STATUS_RESPONSE("98", "ACS Status"),
	/**
	 * Informace o stavu SC:
	 */
	SC_STATUS_REQUEST("99", "SC Status");

	/**
	 * Built from values(), so any constant added to the enum is resolvable by its id without
	 * further registration.
	 */
	public static final Codebook<CommandType, String> CODEBOOK = StaticCodebook.ofIdentified(CommandType.values());

	/**
	 * Two characters, matching Sip2Constants.COMMAND_NUMBER_CHARACTERS_COUNT.
	 */
	@NonNull private final String id;
	@NonNull private final String name;

	@Override
	public String toString() {
		// Includes the id because a name alone can be ambiguous, e.g. "CommandType 96 (Resend)"
		// versus "CommandType 97 (Resend)".
		return "CommandType %s (%s)".formatted(id, name);
	}

}
