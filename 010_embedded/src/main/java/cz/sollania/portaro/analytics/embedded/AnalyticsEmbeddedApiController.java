/*
 * Serves two GET endpoints under /api/analytics/embedded that return an iframe URL as the plain
 * response body, one for a dashboard and one for a chart. Each endpoint passes the path id, the
 * current department and the caller's authentication straight to the injected provider.
 */
package cz.sollania.portaro.analytics.embedded;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequiredArgsConstructor
@RequestMapping("/api/analytics")
public class AnalyticsEmbeddedApiController {

    /**
     * AnalyticsConfig supplies the composite provider here, so each request goes to whichever
     * provider is enabled for the department.
     */
    @NonNull
    private final IframeEmbeddingsUrlProvider iframeEmbeddingsUrlProvider;

    /**
     * For GET /api/analytics/embedded/dashboard/42, id is the string "42" and is passed on without
     * parsing.
     */
    @GetMapping(path = "/embedded/dashboard/{id}")
    public String getEmbedDashboard(@PathVariable String id, @CurrentDepartment Department ctx, @NonNull UserAuthentication currentAuth) {
        return iframeEmbeddingsUrlProvider.getDashboardIframeUrl(id, ctx, currentAuth);
    }

    @GetMapping(path = "/embedded/chart/{id}")
    public String getEmbedChart(@PathVariable String id, @CurrentDepartment Department ctx, @NonNull UserAuthentication currentAuth) {
        return iframeEmbeddingsUrlProvider.getChartIframeUrl(id, ctx, currentAuth);
    }
}
