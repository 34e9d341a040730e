/*
 * Returns landing page statistics. Default search params built for the current user and department
 * are overwritten by whatever the request supplied. The merged params then go to the stats loader,
 * and its result is returned paired with them. Calls are rate limited under a key that names this
 * method.
 */
package cz.sollania.portaro.view.web.rest.stats;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.DefaultGettableSearchParams;
import cz.sollania.portaro.search.DefaultParamsFactory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.stats.ParamsWithResult;
import cz.sollania.portaro.stats.StatsLoader;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/stats/landing-page")
@ResponseBody
public class LandingPageStatsApiController extends GenericApiController {

    @NonNull
    private final StatsLoader<MapBackedParams> statsLoader;
    @NonNull
    private final DefaultParamsFactory<?> defaultParamsFactory;

    @RequestMapping
    @RateLimited("LandingPageStatsApiController.get")
    public ParamsWithResult<?> get(MapBackedParams params, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        DefaultGettableSearchParams defaultParams = defaultParamsFactory.create(currentAuth, ctx);
        // Request values take precedence over the defaults. The cast requires overwriteWith to
        // return a MapBackedParams; otherwise a ClassCastException ends the request.
        MapBackedParams finalParams = (MapBackedParams) defaultParams.overwriteWith(params);
        return statsLoader.load(finalParams);
    }
}
