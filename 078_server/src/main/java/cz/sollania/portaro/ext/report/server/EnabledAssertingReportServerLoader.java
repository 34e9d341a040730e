/*
 * Wraps another ReportServerLoader so that every operation first runs the department's enabled
 * check and then delegates with unchanged arguments. The asserter is a plain Consumer, so it can
 * stop a call only by throwing. Its outcome is otherwise ignored, and when it throws the delegate
 * is not reached.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.datatypes.PrintParameter;
import cz.sollania.portaro.ext.report.server.datatypes.ReportTemplate;
import cz.sollania.portaro.ext.report.server.datatypes.ServerFolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

@RequiredArgsConstructor
public class EnabledAssertingReportServerLoader implements ReportServerLoader {

    @NonNull
    private final Consumer<Department> enabledAsserter;
    @NonNull
    private final ReportServerLoader delegate;

    
    /**
     * The check runs before delegation in each method, so when the asserter throws for a
     * department, no request reaches the delegate or the report server behind it.
     */
    @Override
    public ServerFolder getServerFolder(Department ctx, UserAuthentication currentAuth) {
        enabledAsserter.accept(ctx);
        return delegate.getServerFolder(ctx, currentAuth);
    }

    @Override
    public List<ReportTemplate> getTemplates(Department ctx, UserAuthentication currentAuth) {
        enabledAsserter.accept(ctx);
        return delegate.getTemplates(ctx, currentAuth);
    }

    @Override
    public List<PrintParameter> getTemplateParameters(@NonNull String id, Department ctx, UserAuthentication currentAuth) {
        enabledAsserter.accept(ctx);
        return delegate.getTemplateParameters(id, ctx, currentAuth);
    }

    @Override
    public ResponseEntity<@NonNull Resource> getReport(@NonNull String id, @NonNull Map<String, Object> templateParameters, Department ctx, UserAuthentication currentAuth, Locale locale) {
        enabledAsserter.accept(ctx);
        return delegate.getReport(id, templateParameters, ctx, currentAuth, locale);
    }
}
