/*
 * Renders a record into the requested export formats. It picks a map of named paragraph templates
 * from the record's type and whether the record is external, then builds each requested paragraph
 * with a shared model. For local documents that model also gets a lazily loaded exemplar list,
 * created from the exemplar search loader, the sorter, the department hierarchy, the record and
 * the context department.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.LazyLoadedExemplarList;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.view.domain.paragraph.RecordParagraph;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class DefaultRecordExportsGenerator implements RecordExportsGenerator {

    /**
     * Four maps from export type name to paragraph, one each for local documents, external
     * documents, local authorities and external authorities.
     */
    @NonNull private final Map<String, RecordParagraph> documentExports;
    @NonNull private final Map<String, RecordParagraph> externalDocumentExports;
    @NonNull private final Map<String, RecordParagraph> authorityExports;
    @NonNull private final Map<String, RecordParagraph> externalAuthorityExports;
    @NonNull private final PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;
    @NonNull private final ExemplarListSorter exemplarListSorter;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final ContextualProvider<Department, String> serverUrlProvider;


    @Override
    public @NonNull Map<String, String> generate(@NonNull Record record, @NonNull List<String> exportTypes, @NonNull UserAuthentication currentAuth,
                                                 @NonNull Department ctx, @Nullable Map<String, Object> additionalRecordParagraphModel, @NonNull Locale locale) {
        Map<String, String> outputs = new HashMap<>();
        // The caller's model is copied, so adding exemplarList below never changes the map that
        // was passed in.
        Map<String, Object> additionalModel = new HashMap<>();
        if (additionalRecordParagraphModel != null) {
            additionalModel.putAll(additionalRecordParagraphModel);
        }
        // This call must come before the loop. It chooses the paragraph map and may add
        // exemplarList to additionalModel, which every build call receives.
        Map<String, RecordParagraph> recordParagraphsMap = getRecordParagraphsMap(record, ctx, additionalModel);
        for (String exportType : exportTypes) {
            // Export types with no paragraph in the chosen map are skipped silently, and a built
            // result that fails hasTrimmedLength is dropped. For example, types ["a","b"] where
            // only "a" is mapped yield at most one entry. A repeated type overwrites its earlier
            // output.
            Optional<RecordParagraph> recordParagraph = Optional.ofNullable(recordParagraphsMap.get(exportType));
            recordParagraph.map(paragraph -> paragraph.build(record, currentAuth, ctx, locale,
                            serverUrlProvider.getOn(ctx), additionalModel))
                    .filter(StringUtil::hasTrimmedLength)
                    .ifPresent(export -> outputs.put(exportType, export));
        }
        return outputs;
    }

    private Map<String, RecordParagraph> getRecordParagraphsMap(Record record, @NonNull Department ctx, Map<String, Object> additionalModel) {
        return switch (record.getType()) {
            case "document" -> {
                if (record.isExternal()) {
                    yield externalDocumentExports;
                }
                additionalModel.put("exemplarList", LazyLoadedExemplarList.create(exemplarSearchLoader, exemplarListSorter, departmentAccessor, record, ctx));
                yield documentExports;
            }
            case "authority" -> {
                if (record.isExternal()) {
                    yield externalAuthorityExports;
                }
                yield authorityExports;
            }
            // Record types other than "document" and "authority" are rejected with an
            // IllegalStateException, not an empty result.
            default -> throw new IllegalStateException("Invalid record type %s".formatted(record.getType()));
        };
    }

}
