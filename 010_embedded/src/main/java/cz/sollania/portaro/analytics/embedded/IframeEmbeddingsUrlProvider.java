/*
 * Contract for building the iframe URL that embeds one analytics dashboard or chart for a
 * department and user.
 */
package cz.sollania.portaro.analytics.embedded;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

public interface IframeEmbeddingsUrlProvider {

    String getDashboardIframeUrl(String dashboardId, Department ctx, UserAuthentication currentAuth);

    String getChartIframeUrl(String chartId, Department ctx, UserAuthentication currentAuth);
}
