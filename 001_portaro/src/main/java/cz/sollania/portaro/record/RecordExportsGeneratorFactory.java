/*
 * Builds a RecordExportsGenerator on each call. It joins the export paragraph maps and exemplar
 * collaborators held here with the caller's export types, model, department and locale. The server
 * URL is resolved for the given department at that moment and passed on as a fixed string.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.view.domain.paragraph.RecordParagraph;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class RecordExportsGeneratorFactory {

    private final @NonNull Map<String, RecordParagraph> documentExports;
    private final @NonNull Map<String, RecordParagraph> externalDocumentExports;
    private final @NonNull Map<String, RecordParagraph> authorityExports;
    private final @NonNull Map<String, RecordParagraph> externalAuthorityExports;
    private final @NonNull PageSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    private final @NonNull ExemplarListSorter exemplarListSorter;
    private final @NonNull DepartmentAccessor departmentAccessor;
    private final @NonNull ContextualProvider<Department, @NonNull String> serverUrlProvider;

    /**
     * The arguments are positional and must follow the field order of RecordExportsGenerator's
     * generated constructor. The four paragraph maps share one type, so swapping two of them still
     * compiles but sends records to the wrong export set.
     */
    public RecordExportsGenerator getGeneratorFor(
        List<String> exportTypes, Department currentDepartment,
        @Nullable Map<String, Object> additionalRecordParagraphModel, Locale locale
    ) {
        return new RecordExportsGenerator(
            documentExports,
            externalDocumentExports,
            authorityExports,
            externalAuthorityExports,
            exemplarSearchLoader,
            exemplarListSorter,
            departmentAccessor,
            serverUrlProvider.getOn(currentDepartment),
            exportTypes,
            additionalRecordParagraphModel,
            currentDepartment,
            locale
        );
    }

}
