/*
 * Redirects a thesis link to the media viewer for the matching file. A link table in the database
 * maps the thesis id to a record id. The controller finds that record's directory and its child
 * directories. A file search limited to those directories, and to a category chosen by the type
 * parameter, must return one file. The redirect URL names the record's directory as root, the
 * file, and the record's page as origin.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.web.GenericController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class TulThesesRedirectionController extends GenericController {

    @NonNull NamedParameterJdbcOperations jdbcTemplate;

    @NonNull ByIdLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;
    @NonNull DirectoryLoader directoryLoader;

    /**
     * The type defaults to 0 when the request omits it.
     */
    @RequestMapping("diplomovaPrace.php")
    public ModelAndView redirect(
            @RequestParam("id_dipl") int idDipl,
            @RequestParam(value = "typ", defaultValue = "0") int typ
    ) {
        // queryForObject throws when the query returns no row or more than one row, so an unknown
        // thesis id ends the request with an exception.
        Integer documentId = jdbcTemplate.queryForObject("select id_zaz from diplomky_vazba_stag_verbis where id_dipl = " + idDipl, Map.of(), Integer.class);
        Record document = nonDetailedDocumentByKindedIdLoader.getById(documentId);

        // A record without a directory fails here with NullPointerException.
        Integer documentDirectoryId = Objects.requireNonNull(document.getDirectoryId());
        // Only the direct children of the record's directory are searched, not the directory
        // itself.
        List<Integer> subdirectoryIds = ListUtil.getListOfIds(directoryLoader.getAllChildrenByParent(documentDirectoryId));
        // Assert.state throws IllegalStateException, so a record with no subdirectories stops
        // before any file search.
        Assert.state(!subdirectoryIds.isEmpty(), "Zaznam %s nema zadne podadresare pro diplomovou praci".formatted(document.getId()));
        Integer fileCategoryByTyp = Objects.requireNonNull(getFileCategoryByTyp(typ));
        MapBackedParams params = MapBackedParams.build(StaticParamsModifier.of(
                FileSearchParams.DIRECTORY, subdirectoryIds,
                FileSearchParams.FILE_CATEGORY, List.of(fileCategoryByTyp)
        ));
        // The page is requested with single paging and the check below accepts exactly one file,
        // so an empty result fails.
        List<IdentifiedFile> files = fileSearchLoader.getPage(RangePaging.forSingle(), params).getItems();
        Assert.state(files.size() == 1, "Diplomova prace podle id a typu nenalezena (zaznam %s)".formatted(document.getId()));

        IdentifiedFile file = files.getFirst();

        // rootDirectory is the record's own directory, not the subdirectory that holds the file.
        String url = new UrlCreator()
                .path("/media-viewer")
                .addParameter("rootDirectory", documentDirectoryId)
                .addParameter("file", file.getId())
                .addParameter("origin", PortaroUrls.getRecordPath(document))
                .build();

        return ModelAndPageViewFactory.redirect(url);
    }

    // maps the thesis file type parameter to a file category id
    private Integer getFileCategoryByTyp(int typ) {
        // Types 0 to 3 map to fixed category ids; the default type 0 gives 11.
        return switch (typ) {
            case 0 -> 11;
            case 1 -> 13;
            case 2 -> 12;
            case 3 -> 14;
            // Any other type throws IllegalArgumentException, which also stops the redirect.
            default -> throw new IllegalArgumentException("Neznamy typ diplomky %s".formatted(typ));
        };
    }

}
