/*
 * Exposes one read-only endpoint that returns the list from the public stats loader's
 * getZClientStatistics. The list is wrapped in a record, so the response body holds it under
 * zClientStatistics.
 */
package cz.sollania.portaro.view.web.rest.stats;

import cz.sollania.portaro.stats.data.PublicStatsLoader;
import cz.sollania.portaro.stats.model.ZClientStatisticsItem;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/stats/z")
@ResponseBody
@RequiredArgsConstructor
public class ZStatsApiController extends GenericApiController {

    @NonNull
    private final PublicStatsLoader publicStatsLoader;

    /**
     * Takes no parameters and has no rate limit, and any HTTP method on the base path reaches it.
     */
    @RequestMapping
    public ZStatsData get() {

        return new ZStatsData(publicStatsLoader.getZClientStatistics());
    }

    public record ZStatsData(List<ZClientStatisticsItem> zClientStatistics) { }

}
