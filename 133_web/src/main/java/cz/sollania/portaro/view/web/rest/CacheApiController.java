/*
 * Exposes a single endpoint under /api/cache that tells the injected CacheService to invalidate
 * every cache and answers with a finished-action message.
 */
package cz.sollania.portaro.view.web.rest;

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

/**
 * REST controller pro správu cache
 */
@RequestMapping("/api/cache")
@ResponseBody
@RequiredArgsConstructor
public class CacheApiController extends GenericApiController {

    @NonNull
    private final CacheService cacheService;

    /**
     * Invalidation is triggered by a plain GET, so every request reaching this URL, including a
     * repeated one, clears the caches again.
     */
    @GetMapping("invalidate-all")
    public ActionResponse invalidateAllCaches() {
        cacheService.invalidateAllCaches();
        return new FinishedActionResponse(Texts.ofNative("Cache smazana"));
    }
}
