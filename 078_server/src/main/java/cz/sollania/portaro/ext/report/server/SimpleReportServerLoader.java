/*
 * Turns responses from the departmented report-server client into domain types. getServerFolder
 * loads the folder tree and the templates in separate calls, attaches the templates to folders by
 * parent id, then cuts the tree down to the root folder configured for the department. Template
 * parameters are copied field by field. For report requests, every key is prefixed with "$" before
 * delegating. The class holds no state beyond its two injected collaborators.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameter;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameterServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplate;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplateReportServerResponse;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolder;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolderReportServerResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

/**
 * Načítač šablon, parametrů a sestav z report serveru.
 */
@RequiredArgsConstructor
public class SimpleReportServerLoader implements ReportServerLoader{

	/**
	 * Gives the configured root folder id per department; only getServerFolder uses it.
	 */
	@NonNull
	private final ContextualProvider<Department, @NonNull String> reportServerRootFolderProvider;
	@NonNull
	private final DynamicDepartmentedReportServerClient dynamicDepartmentedReportServerClient;

	/**
	 * Recursively maps a folder response and its subfolders, passing the same full template list
	 * down. Each level scans the whole list and keeps only the templates whose parent folder id
	 * equals this folder's id, so each template ends up in the folder that matches its parent id.
	 */
	private ServerFolder mapSubFolders(final ServerFolderReportServerResponse parentResponseFolder, final List<ReportTemplate> reportTemplateList) {
		final List<ServerFolder> serverFoldersList = ListUtil.convertStrict(parentResponseFolder.getSubItems(), subFolder -> mapSubFolders(subFolder, reportTemplateList));
		final List<ReportTemplate> reportTemplates = ListUtil.filter(reportTemplateList, reportTemplate -> reportTemplate.getParentFolderId().equals(parentResponseFolder.getId()));
		// The label passes a message code built from the folder name, with the raw name as the
		// second argument.
		return new ServerFolder(
				reportTemplates,
				serverFoldersList,
				parentResponseFolder.getId(),
				Texts.ofMessageCodedOrNativeOrEmptyNative("reportServer.folder." + parentResponseFolder.getName(), parentResponseFolder.getName())
		);
	}

	/**
	 * Searches depth-first, checking the current folder before its children and the children in
	 * list order. With duplicate ids the first one met wins; the result is empty when no folder
	 * matches.
	 */
	private Optional<ServerFolder> getNewRootFolder(final ServerFolder oldRootServerFolder, final String rootFolderId) {
		if ( oldRootServerFolder.getId().equals ( rootFolderId ) ) {
			return Optional.of ( oldRootServerFolder );
		}
		return oldRootServerFolder.getFolderSubItems().stream()
						.map(folder -> getNewRootFolder(folder, rootFolderId))
						.filter(Optional::isPresent)
						.map(Optional::get)
						.findFirst();
	}

	@Override
	public ServerFolder getServerFolder ( final Department ctx,	final UserAuthentication currentAuth ) {
		final ServerFolderReportServerResponse loadedTemplateFolders = dynamicDepartmentedReportServerClient.getFolders(ctx, currentAuth);
		// Templates are attached before the tree is narrowed. If the configured root id is not in
		// the tree, orElseThrow raises NoSuchElementException.
		return getNewRootFolder(mapSubFolders(loadedTemplateFolders, getTemplates(ctx, currentAuth)), reportServerRootFolderProvider.getOn(ctx)).orElseThrow();
	}

	@Override
	public List<ReportTemplate> getTemplates(final Department ctx, final UserAuthentication currentAuth) {
		final List<ReportTemplateReportServerResponse> loadedServerTemplates = dynamicDepartmentedReportServerClient.getTemplates(ctx, currentAuth);
		// Name and description both use the reportServer.template. prefix with their raw text as
		// the second argument; id, export link and parent folder id are copied unchanged.
		return ListUtil.convertStrict(loadedServerTemplates, response -> new ReportTemplate(
			 response.getId(),
				Texts.ofMessageCodedOrNativeOrEmptyNative("reportServer.template." + response.getName(), response.getName()),
				Texts.ofMessageCodedOrNativeOrEmptyNative("reportServer.template." + response.getDescription(), response.getDescription()),
				response.getExportLink(),
			 response.getParentFolderId()
		));
	}

	@Override
	public List<PrintParameter> getTemplateParameters(@NonNull final String id, final Department ctx, final UserAuthentication currentAuth) {
		final List<PrintParameterServerResponse> loadedTemplateParameters = dynamicDepartmentedReportServerClient.getTemplateParameters(ctx, currentAuth, id);
		return ListUtil.convertStrict(loadedTemplateParameters, serverParameter -> new PrintParameter(
			serverParameter.getId(),
			serverParameter.getInternalName(),
			serverParameter.getName(),
			serverParameter.getSourceType()
		));
	}

	@Override
	public ResponseEntity<@NonNull Resource> getReport(@NonNull final String id, @NonNull final Map<String, Object> templateParameters, final Department ctx, final UserAuthentication currentAuth, final Locale locale) {
		return dynamicDepartmentedReportServerClient.getReport(id, getModifiedProperties(templateParameters), ctx, currentAuth, locale);
	}

	/**
	 * Přidá před klíč každého parametru znak "$"
	 * @param properties	vlastnosti šablony žádosti
	 * @return 				mapa modifikovaných parametrů
	 */
	private Map<String, Object> getModifiedProperties(final Map<String, Object> properties) {
		// Writes into a new map and leaves the caller's map untouched. For example, {locale=cs,
		// department=5} becomes {$locale=cs, $department=5}. Prefixing keeps distinct keys
		// distinct, so no entry is lost, and an empty map gives an empty map.
		final Map<String, Object> propsWithDollar = new HashMap<>();
		for(Map.Entry<String, Object> prop : properties.entrySet()) {
			propsWithDollar.put("$"+ prop.getKey(), prop.getValue());
		}
		return propsWithDollar;
	}

}
