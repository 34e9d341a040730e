/*
 * Guards report server access behind a per-department enable flag by wrapping another
 * ReportServerLoader. Each interface method first checks the flag for the given department, then
 * passes its arguments unchanged to the delegate and returns the delegate's result. The check
 * always runs before delegation, so when it fails with an exception the delegate is never reached.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameter;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplate;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolder;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

@RequiredArgsConstructor
public class ConditionalReportServerLoader implements ReportServerLoader {

    /**
     * Resolves the enable flag for a department; it is asked again on every call rather than
     * cached here.
     */
    @NonNull private final ContextualProvider<Department, Boolean> reportServerEnableProvider;
    @NonNull private final ReportServerLoader delegate;

    @Override
    public ServerFolder getServerFolder(Department currentDepartment, UserAuthentication currentAuth) {
        // The check comes before the forward so that a disabled department never reaches the
        // delegate's server access.
        checkReportServerEnabled(currentDepartment);
        return delegate.getServerFolder(currentDepartment, currentAuth);
    }

    @Override
    public List<ReportTemplate> getTemplates(Department currentDepartment, UserAuthentication currentAuth) {
        checkReportServerEnabled(currentDepartment);
        return delegate.getTemplates(currentDepartment, currentAuth);
    }

    @Override
    public List<PrintParameter> getTemplateParameters(Department currentDepartment, UserAuthentication currentAuth, String id) {
        checkReportServerEnabled(currentDepartment);
        return delegate.getTemplateParameters(currentDepartment, currentAuth, id);
    }

    @Override
    public ResponseEntity<@NonNull Resource> getExportReportTemplate(Department currentDepartment, UserAuthentication currentAuth, String id, Locale locale) {
        checkReportServerEnabled(currentDepartment);
        return delegate.getExportReportTemplate(currentDepartment, currentAuth, id, locale);
    }

    private void checkReportServerEnabled(Department currentDepartment) {
        // Passes the flag, the feature label and a message code for the text used when the feature
        // is disabled.
        FeatureNotEnabledException.throwIfNot(reportServerEnableProvider.getOn(currentDepartment),
                "Report Server", Texts.ofMessageCoded("reportServer.message.ReportServerNotEnabled"));
    }
}
