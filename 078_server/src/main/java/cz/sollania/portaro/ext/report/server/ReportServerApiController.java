/*
 * Exposes report server operations as a web API under /api/report-server, passing the current
 * department and authentication to a ReportServerLoader for folders, templates and parameters.
 * Per-fond report folders are found by looking up the fond's configured folder id and searching
 * the loaded folder tree for it. Export works in two steps. When the request carries fewer
 * parameters than the template declares, a form page is rendered so the user can fill them in.
 * Once enough are supplied, the report is streamed back as a file download.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.StreamInfo;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameter;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplate;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolder;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.setting.FondedValues;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/api/report-server")
@ResponseBody
@RequiredArgsConstructor
@Slf4j
public class ReportServerApiController extends GenericApiController {

    @NonNull
    ReportServerLoader reportServerLoader;

    @NonNull
    TemplateParametersFormCreator templateParametersFormCreator;

    @NonNull
    ModelAndPageViewFactory modelAndPageViewFactory;

    /**
     * Maps each fond to the id of the folder holding its reports. A fond with no entry has no
     * report folder.
     */
    @NonNull
    ContextualProvider<Department, FondedValues<@NullableNotBlank String>> reportServerRecordRootFolderProvider;

    @NonNull Translator<Department> translator;

    @GetMapping("/server-folder")
    public ServerFolder getServerFolder(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        return reportServerLoader.getServerFolder(ctx, currentAuth);
    }

    @GetMapping("/fond-report-folder/{fond}")
    public ServerFolder getFondReports(@CurrentDepartment Department ctx, @PathVariable Fond fond, UserAuthentication currentAuth) {
        Optional<String> folderIdOptional = reportServerRecordRootFolderProvider.getOn(ctx).findFor(fond.getId());
        // When no folder is configured for this fond, the response body is null instead of an
        // error.
        if (folderIdOptional.isEmpty()) {
            return null;
        }
        ServerFolder rootFolder = reportServerLoader.getServerFolder(ctx, currentAuth);
        // The result is also null when the configured id appears nowhere in the tree.
        return findFolderById(rootFolder, folderIdOptional.get());
    }

    @GetMapping("/templates/{id}/form")
    public Form getTemplateForm(@PathVariable("id") String id, @CurrentDepartment Department ctx, @RequestParam Map<String, Object> props, UserAuthentication currentAuth) {
        // contextDepartment and locale are left out because the client's export call fills them as
        // $contextDepartment and $locale from the department and locale, so the form does not ask
        // for them.
        List<PrintParameter> parameterList = ListUtil.filter(reportServerLoader.getTemplateParameters(id, ctx, currentAuth), printParameter ->
                !printParameter.getInternalName().equals("contextDepartment") && !printParameter.getInternalName().equals("locale"));
        // The template id must be a UUID string; UUID.fromString throws for anything else.
        return templateParametersFormCreator.createFormSettings(UUID.fromString(id), parameterList, props, ctx);
    }

    @GetMapping("/template")
    public ReportTemplate getReportTemplateByName(@RequestParam("name") String name, @CurrentDepartment Department ctx, Locale locale, UserAuthentication currentAuth) {
        // Templates are matched by their localized display text for the current department and
        // locale, so the expected name depends on the request language. The first match wins, and
        // no match gives ItemNotFoundException.
        return reportServerLoader.getTemplates(ctx, currentAuth).stream()
                .filter(reportTemplate -> reportTemplate.getText().localize(translator, ctx, locale).equals(name))
                .findFirst()
                .orElseThrow(() -> new ItemNotFoundException(ReportTemplate.class, "name %s".formatted(name)));
    }

    @GetMapping("/reports/{id}/export")
    public ModelAndView getExportReportTemplate(@PathVariable("id") String id, @RequestParam Map<String, Object> props,
                                     @CurrentDepartment Department ctx, UserAuthentication currentAuth, Locale locale, HttpServletResponse response, HttpServletRequest request) throws IOException {
        // Export permission is checked before the template parameters are fetched.
        securityManager.throwIfCannot(ReportServerSecurityActions.REPORT_SERVER_EXPORT, currentAuth, ctx);
        List<PrintParameter> declaredParameters = ListUtil.filter(reportServerLoader.getTemplateParameters(id, ctx, currentAuth), printParameter ->
                !printParameter.getInternalName().equals("contextDepartment") && !printParameter.getInternalName().equals("locale"));
        // Only counts are compared, not names. For example, a template declaring from, to and
        // branch that is requested with two query parameters gets the form. With three or more
        // parameters of any names, it goes straight to download.
        if (declaredParameters.size() > props.size()) {
            return modelAndPageViewFactory.pageView("empty-page", ctx, request, Map.of(), List.of(
                    templateParametersFormCreator.createFormPackage(UUID.fromString(id), declaredParameters, props, ctx)
            ));
        } else {
            // The report has already been written into the servlet response, so no view is
            // returned.
            downloadReport(id, props, response, ctx, currentAuth, locale);
            return null;
        }
    }

    private void downloadReport(String id, Map<String, Object> actualParameters, HttpServletResponse response, Department ctx, UserAuthentication currentAuth, Locale locale) throws IOException {
        // All supplied props are passed on to the report server, not just the declared ones.
        ResponseEntity<@NonNull Resource> responseEntity = reportServerLoader.getReport(id, actualParameters, ctx, currentAuth, locale);
        DownloadFileStreamConsumer downloadStreamConsumer = new DownloadFileStreamConsumer(response);
        // The file name comes from the report server's Content-Disposition header and the length
        // from its Content-Length. A missing file name or body fails in requireNonNull with
        // NullPointerException.
        downloadStreamConsumer.consume(
                StreamInfo.wholeFile(
                        Objects.requireNonNull(responseEntity.getHeaders().getContentDisposition().getFilename()),
                        responseEntity.getHeaders().getContentLength()
                ),
                Objects.requireNonNull(responseEntity.getBody()).getInputStream()
        );
    }
    /**
     * Searches the folder sub-items depth-first and returns the first folder whose id equals the
     * given one, or null when none matches.
     */
    private ServerFolder findFolderById(ServerFolder currentFolder, String id) {
        if (currentFolder.getId().equals(id))
            return currentFolder;

        for (ServerFolder subFolder : currentFolder.getFolderSubItems()) {
            ServerFolder found = findFolderById(subFolder, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
