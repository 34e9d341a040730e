/*
 * Exposes a GET endpoint under /api/cache that calls invalidateAllCaches on the injected
 * CacheService and then reports a finished action to the caller.
 */
package cz.sollania.portaro.util.cache;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/cache")
@ResponseBody
@RequiredArgsConstructor
public class CacheApiController extends GenericApiController {

    private final @NonNull CacheService cacheService;

    @GetMapping("invalidate-all")
    public ActionResponse invalidateAllCaches() {
        cacheService.invalidateAllCaches();
        // The response is built only after invalidateAllCaches returns, so an exception thrown by
        // the service propagates instead of being reported as success.
        return new FinishedActionResponse(Texts.ofNative("Cache smazana"));
    }

}
