package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameter;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplate;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

/**
 * Rozhraní servisu poskytujícího tisk sestav.
 *
 */
public interface ReportServerLoader {
	/**
	 * Získá obsah celého root adresáře.
	 * @param context kontext
	 * @param auth autentince tohoto uživatele
	 * @return informace o kořenovém adresáři
	 */
	public ServerFolder getServerFolder(final Department context, final UserAuthentication auth);

	/**
	 * Získá šablony ze serveru
	 * @param context kontext
	 * @param currentAuth autentizace přihlášeného uživatele
	 * @return seznam šablon v celém adresáři
	 */
	public List<ReportTemplate> getTemplates(final Department context, final UserAuthentication currentAuth);

	/**
	 * Lists the input parameters declared by the template with the given id, in the order the
	 * server returns them. The id is required and is passed through to the server unchanged.
	 */
	public List<PrintParameter> getTemplateParameters(@NonNull String id, final Department context, final UserAuthentication currentAuth);

	/**
	 * Vrátí sestavu. Očekává pouze zajištěné vstupní parametry
	 * @param id id šablony requestu
	 * @param templateParameters parametry šablony
	 * @param context kontext
	 * @param currentAuth autentizace uživatele
	 * @param locale lokalizace
	 * @return obsah souboru v klientovi předpřipraveném formátu
	 */
	public ResponseEntity<@NonNull Resource> getReport(@NonNull String id, @NonNull final Map<String, Object> templateParameters, final Department context, final UserAuthentication currentAuth, final Locale locale);

}
