/*
 * Serves two record endpoints under /records. The first streams a cover image straight into the
 * response. The second runs a search built from the request parameters and redirects to the page
 * of the single matching record. The cover path loads the record without detail and hands the
 * writing to the cover service. The lookup resolves a search factory from the same parameters it
 * then searches with.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.file.cover.CoverService;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PagedSearchResult;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletResponse;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@RequestMapping("/records")
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RecordPageController extends GenericPageController {

    @NonNull SearchFactoryResolver searchFactoryResolver;

    @NonNull Provider<@NonNull String> publicContextPath;

    @NonNull ByIdLoadable<Record, UUID> nonDetailedRichRecordLoader;
    @NonNull CoverService coverService;

    /**
     * The pattern accepts only lowercase hex UUIDs whose version digit is 1 to 7 and whose variant
     * digit is 8, 9, a or b; other ids match no mapping here.
     */
    @GetMapping("/{record:^[0-9a-f]{8}-[0-9a-f]{4}-[1-7][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$}/cover")
    @RateLimited("getRecordCover")
    public void cover(
            @PathVariable("record") UUID id,
            @RequestParam(value = "withoutFallback", defaultValue = "false") boolean withoutFallback,
            @CurrentDepartment Department currentDepartment,
            HttpServletResponse response
    ) {
        // Only a non-detailed record is loaded before it is handed to the cover service.
        Record recordHeader = nonDetailedRichRecordLoader.getById(id);

        // The response is wrapped so the cover service can write the file to it; withoutFallback
        // is passed through unchanged.
        coverService.loadCover(recordHeader, currentDepartment, new DownloadFileStreamConsumer(response), withoutFallback);
    }

    @GetMapping("/single")
    public ModelAndView single(
            MapBackedParams p,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {
        // The factory is chosen from the request parameters, so the kind of search that runs
        // depends on what the caller sends.
        SearchFactory<RangePaging> searchFactory = searchFactoryResolver.resolve(p);

        // The cast is unchecked, so a factory that produces another search type fails here with
        // ClassCastException.
        @SuppressWarnings("unchecked")
        val s = (AbstractStandardSearch<MapBackedParams, ?, RangePaging>) searchFactory.createSearch(p, currentAuth, ctx, DetailLevel.FULL);

        // first two are fetched so that a non-unique match is detected
        s.fetch(p, RangePaging.forFirstTwo(), currentAuth, ctx, CacheMode.NONE);
        // The result is read back from the search object after the fetch, not taken from a return
        // value of fetch.
        PagedSearchResult<?, ?> result = s.getLastResult();
        // With at most two items fetched, one match can be told from several without loading every
        // result.
        Object record = DataUtils.requireSingle(result.content(), "Record", p);
        // The public context path is prepended so the redirect works when the application runs
        // under a path prefix.
        String url = publicContextPath.get() + PortaroUrls.getRecordPath(record);

        return ModelAndPageViewFactory.redirect(url);
    }

}
