package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.security.Action;

/**
 * Actions checked against the current department; neither carries a subject.
 */
public class ReportServerSecurityActions {

    /**
     * User can export reports.
     */
    public static final Action<Void> REPORT_SERVER_EXPORT = Action.withoutSubject("ReportServerExport");

    /**
     * User accesses the report server with the editor client credentials instead of the reader ones.
     */
    public static final Action<Void> REPORT_SERVER_ADMIN_EXPORT = Action.withoutSubject("ReportServerAdminExport");
}
