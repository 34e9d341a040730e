/*
 * Exposes four read-only access statistics endpoints under one base path. They return counts by
 * user agent, IP address, logged-in reader and day. Each one passes straight through to
 * AccessStatsLoader, and the controller takes no parameters and adds no filtering.
 */
package cz.sollania.portaro.view.web.rest.stats;

import cz.sollania.portaro.stats.access.AccessStatsLoader;
import cz.sollania.portaro.stats.model.MultipleCountsStat;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/stats/access")
@ResponseBody
public class AccessStatsApiController extends GenericApiController {

    @NonNull
    private final AccessStatsLoader accessStatsLoader;

    /**
     * These mappings name no HTTP method, so each path answers any method, not only GET.
     */
    @RequestMapping("user-agent")
    public MultipleCountsStat<Long> getUserAgentsCounts() {
        return accessStatsLoader.getUserAgentsCounts();
    }

    @RequestMapping("ip-address")
    public MultipleCountsStat<Long> getIpAddressesCounts() {
        return accessStatsLoader.getIpAddressesCounts();
    }

    @RequestMapping("logged-reader")
    public MultipleCountsStat<Long> getLoggedUsersCounts() {
        return accessStatsLoader.getLoggedUsersCounts();
    }

    @RequestMapping("day")
    public MultipleCountsStat<Long> getDaysCounts() {
        return accessStatsLoader.getDaysCounts();
    }
}
