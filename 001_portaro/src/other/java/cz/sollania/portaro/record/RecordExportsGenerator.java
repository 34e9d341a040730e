/*
 * Renders the requested export formats for one record at a time. getRecordParagraphsMap picks the
 * paragraph set by record type and external flag, and for local documents it adds an exemplar list
 * to the model. generate then builds each requested type from that set. Per-record state lives in
 * local maps, so one instance can serve many records.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.LazyLoadedExemplarList;
import cz.sollania.portaro.record.document.Document;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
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
public class RecordExportsGenerator {

    private final @NonNull Map<String, RecordParagraph> documentExports;
    private final @NonNull Map<String, RecordParagraph> externalDocumentExports;
    private final @NonNull Map<String, RecordParagraph> authorityExports;
    private final @NonNull Map<String, RecordParagraph> externalAuthorityExports;
    private final @NonNull PageSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    private final @NonNull ExemplarListSorter exemplarListSorter;
    private final @NonNull DepartmentAccessor departmentAccessor;
    private final @NonNull String serverUrl;
    private final @NonNull List<String> exportTypes;
    private final @Nullable Map<String, Object> additionalRecordParagraphModel;

    private final @NonNull Department currentDepartment;
    private final @NonNull Locale locale;

    public Map<String, String> generate(Record record) {
        Map<String, String> outputs = new HashMap<>();
        // A fresh copy on each call keeps the exemplar list added for one record out of the
        // caller's map and out of later records.
        Map<String, Object> additionalModel = new HashMap<>();
        if (additionalRecordParagraphModel != null) {
            additionalModel.putAll(additionalRecordParagraphModel);
        }
        // Must run before the loop, because it may add exemplarList to additionalModel, which
        // every paragraph build then receives.
        Map<String, RecordParagraph> recordParagraphsMap = getRecordParagraphsMap(record, additionalModel);
        for (String exportType : exportTypes) {
            // Export types with no paragraph in the chosen set, or whose output is blank after
            // trimming, are left out of the result. For example, types ["a","b"] where only "a"
            // exists and it renders only spaces give an empty map.
            final Optional<RecordParagraph> recordParagraph = Optional.ofNullable(recordParagraphsMap.get(exportType));
            recordParagraph
                .map(paragraph -> paragraph.build(
                    record,
                    currentDepartment,
                    locale,
                    serverUrl,
                    additionalModel
                )).filter(StringUtil::hasTrimmedLength)
                .ifPresent(export -> outputs.put(exportType, export));
        }
        return outputs;
    }

    private Map<String, RecordParagraph> getRecordParagraphsMap(Record record, Map<String, Object> additionalModel) {
        switch (record.getType()) {
            case "document" -> {
                // External documents use their own set and get no exemplarList.
                if (record.isExternal()) {
                    return externalDocumentExports;
                }
                // The cast relies on every record of type document being a Document. The list is
                // built from the search loader, sorter and department accessor together with the
                // current department.
                additionalModel.put("exemplarList", LazyLoadedExemplarList.create(
                    exemplarSearchLoader,
                    exemplarListSorter,
                    departmentAccessor,
                    (Document) record,
                    currentDepartment
                ));
                return documentExports;
            }
            case "authority" -> {
                if (record.isExternal()) {
                    return externalAuthorityExports;
                }
                return authorityExports;
            }
            // Any type other than document or authority fails the whole generate call.
            default -> throw new IllegalStateException("Invalid record type %s".formatted(record.getType()));
        }
    }

}
