/*
 * Chooses the editor shown for one search field from its datatype and the department doing the
 * search. Fond, location and department datatypes get selection editors filled from that
 * department's allowed values, and the two year types get numeric editors. Any other datatype
 * whose name the acceptable-values loader resolves gets a multi-select over those values.
 * Everything else falls back to a free-text search editor. The checks run in a fixed order, and
 * the first match returns.
 */
package cz.sollania.portaro.core.editor;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.numberrange.NumberRangeValueEditor;
import cz.sollania.portaro.form.editor2.searchtext.SearchTextValueEditor;
import cz.sollania.portaro.form.editor2.year.YearValueEditor;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.view.SearchValueEditorLoader;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DispatchingSearchValueEditorLoader implements SearchValueEditorLoader {

    @NonNull
    private final ByIdLoadable<AllValuesProvider<? extends LabeledIdentified<?>>, String> acceptableValuesProviderLoader;

    @NonNull
    private final ContextualProvider<Department, List<Location>> allowedLocationsContextualProvider;

    @NonNull
    private final ContextualProvider<Department, List<Fond>> allowedDocumentFondsDepartmentedProvider;

    @NonNull
    private final ContextualProvider<Department, List<Fond>> allowedAuthorityFondsDepartmentedProvider;

    @NonNull
    private final ContextualProvider<Department, List<Fond>> allowedFondsDepartmentedProvider;

    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public ValueEditor<?, ?, ?> getSearchValueEditor(@NonNull Department department, @NonNull ScalarDatatype datatype) {
        // Each fond list and the location list come from a provider evaluated on the given
        // department, so two departments may see different choices. All four selections show the
        // same select-ellipsis placeholder.
        if (datatype.equals(RecordConstants.Datatype.DOCUMENT_FOND)) {
            return MultipleAcceptableValueEditor.getEmptyEditor((Collection) allowedDocumentFondsDepartmentedProvider.getOn(department))
                    .withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        }
        if (datatype.equals(RecordConstants.Datatype.AUTHORITY_FOND)) {
            return MultipleAcceptableValueEditor.getEmptyEditor((Collection) allowedAuthorityFondsDepartmentedProvider.getOn(department))
                    .withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        }
        if (datatype.equals(RecordConstants.Datatype.FOND)) {
            return MultipleAcceptableValueEditor.getEmptyEditor((Collection) allowedFondsDepartmentedProvider.getOn(department))
                    .withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        }
        if (datatype.equals(ExemplarConstants.Datatype.LOCATION)) {
            return MultipleAcceptableValueEditor.getEmptyEditor((Collection) allowedLocationsContextualProvider.getOn(department))
                    .withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        }
        if (datatype.equals(CoreConstants.Datatype.DEPARTMENT)) {
            // Departments get a root-based acceptable editor seeded with the accessor's
            // hierarchical view of the given department, and no placeholder.
            return AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(department));
        }
        // These year datatypes are settled before the provider lookup below, so that lookup only
        // sees datatypes not matched above.
        if (datatype.equals(CoreConstants.Datatype.RANGE_YEAR)) {
            return NumberRangeValueEditor.getEmptyEditor();
        }
        if (datatype.equals(CoreConstants.Datatype.YEAR)) {
            return YearValueEditor.getEmptyEditor();
        }
        // The lookup goes by the datatype's name, so prefixed names handled by the dispatcher
        // loader land here. A null result means no value list applies.
        AllValuesProvider<? extends LabeledIdentified<?>> acceptableValuesProvider = acceptableValuesProviderLoader.getById(datatype.getName());
        if (acceptableValuesProvider != null) {
            return MultipleAcceptableValueEditor.getEmptyEditor(acceptableValuesProvider)
                    .withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        }
        // Fallback for free input: the two accessibility texts label the search operator select
        // and the search term input.
        return SearchTextValueEditor.getEmptyEditor()
                .addLocalization("metadataSelectLabel", Texts.ofMessageCoded("search.accessibility.SearchOperatorSelectMsg"))
                .addLocalization("mainInputLabel", Texts.ofMessageCoded("search.accessibility.SearchTermForField"));
    }
}
