/*
 * Serves public statistics over HTTP. The main endpoint first logs a movement for the caller's
 * session. It then builds default search parameters from the current user and department and lays
 * the request's own parameters over them. The merged parameters go to the stats loader, and its
 * result is returned wrapped in a record. A second endpoint describes the form a client shows for
 * choosing the date range and time grouping.
 */
package cz.sollania.portaro.view.web.rest.stats;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.Movement;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.EditedPropertyList;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DefaultGettableSearchParams;
import cz.sollania.portaro.search.DefaultParamsFactory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.stats.ParamsWithResult;
import cz.sollania.portaro.stats.StatsConstants;
import cz.sollania.portaro.stats.StatsLoader;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpSession;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/stats/public")
@ResponseBody
@RequiredArgsConstructor
public class PublicStatsApiController extends GenericApiController {

	@NonNull
	private final ActionSaver actionSaver;

	@NonNull
	private final StatsLoader<MapBackedParams> statsLoader;

	@NonNull
	private final DefaultParamsFactory<?> defaultParamsFactory;

	/**
	 * The mapping has no path or method, so any HTTP method on the base path reaches this handler,
	 * and each call counts against the rate limit registered under this key.
	 */
	@RequestMapping
	@RateLimited(value = "PublicStatsApiController.get")
    public PublicStatsData get(MapBackedParams params,
						 HttpSession session,
						 @CurrentDepartment Department ctx,
						 UserAuthentication currentAuth) {

        // The movement is saved before any loading, so a request is recorded even if building
        // parameters or loading stats fails afterwards.
        actionSaver.logAction(new Movement(session.getId(), "STATISTIKY"));

        // The defaults depend on who is asking and in which department, and they fill in whatever
        // the request leaves out.
        DefaultGettableSearchParams defaultParams = defaultParamsFactory.create(currentAuth, ctx);

        // Values from the request win over the defaults. The cast needs overwriteWith to return a
        // MapBackedParams here; anything else fails with a ClassCastException before stats are
        // loaded.
        MapBackedParams finalParams = (MapBackedParams) defaultParams.overwriteWith(params);

		var stats = statsLoader.load(finalParams);

        return new PublicStatsData(stats);
    }

	@RequestMapping("formSettings")
	public EditedPropertyList getFormSettings() {
		// All three fields are required. Each is keyed by the name of a search parameter, and the
		// grouping field only accepts values from TimeGranularity.CODEBOOK.
		return new EditedPropertyList()
				.add(CoreSearchParams.FROM_DATE.getName(), Texts.ofMessageCoded("commons.From"), DateValueEditor.getEmptyEditor().withRequired(true))
				.add(CoreSearchParams.TO_DATE.getName(), Texts.ofMessageCoded("commons.To"), DateValueEditor.getEmptyEditor().withRequired(true))
				.add(StatsConstants.SearchParams.TIME_GRANULARITY.getName(), Texts.ofMessageCoded("statistiky.Seskupit"), SingleAcceptableValueEditor.getEmptyEditor(TimeGranularity.CODEBOOK).withRequired(true));
	}

    /**
     * As a record it serialises to JSON with a single "stats" property holding the loader's
     * output.
     */
    public record PublicStatsData(ParamsWithResult<?> stats) { }

}
