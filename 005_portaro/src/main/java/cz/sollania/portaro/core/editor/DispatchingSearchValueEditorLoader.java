/*
 * Chooses the search-form editor for a datatype in a department context, comparing it by equality
 * against known datatypes in a fixed order, with the first match winning. Fond datatypes get a
 * multi-select of the fonds the current user may see: document fonds, authority fonds, or all
 * fonds. Locations get a multi-select of locations readable in the department, and departments get
 * a hierarchical root editor built from the context. Year range, year and ISBN/ISSN use fixed
 * editors. Any other datatype asks the acceptable-values loader: if it finds a provider, the
 * result is a multi-select of those values; if not, it is a free-text search editor. Every branch
 * returns a new empty editor, so the result holds no prior value.
 */
package cz.sollania.portaro.core.editor;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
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
import cz.sollania.portaro.record.isbn.IsbnEditorFactory;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.view.SearchValueEditorLoader;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

@AllArgsConstructor
public class DispatchingSearchValueEditorLoader implements SearchValueEditorLoader<Department> {
    /**
     * May return null, which selects the free-text fallback at the end of getSearchValueEditor.
     */
    @NonNull private final ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;
    @NonNull private final ContextualProvider<Department,List<Location>> readableLocationsContextualProvider;
    @NonNull private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    @Override
    public @NonNull ValueEditor<?, ?, ?> getSearchValueEditor(@NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull ScalarDatatype datatype) {
        // The fond choices depend on both the authenticated user and the department, so the same
        // datatype can offer different options to different users.
        if (datatype.equals(RecordConstants.Datatype.DOCUMENT_FOND)) return MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx)).withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        else if (datatype.equals(RecordConstants.Datatype.AUTHORITY_FOND)) return MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllAuthorityByAuth(currentAuth, ctx)).withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        else if (datatype.equals(RecordConstants.Datatype.FOND)) return MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx)).withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        else if (datatype.equals(ExemplarConstants.Datatype.LOCATION)) return MultipleAcceptableValueEditor.getEmptyEditor(readableLocationsContextualProvider.getOn(ctx)).withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
        else if (datatype.equals(CoreConstants.Datatype.DEPARTMENT)) return AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(ctx));
        else if (datatype.equals(CoreConstants.Datatype.RANGE_YEAR)) return NumberRangeValueEditor.getEmptyEditor();
        else if (datatype.equals(CoreConstants.Datatype.YEAR)) return YearValueEditor.getEmptyEditor();
        else if (datatype.equals(RecordConstants.Datatype.ISBN_OR_ISSN)) return IsbnEditorFactory.createDefault();
        else {
            // Only datatypes matched by none of the explicit checks above reach this lookup, so
            // those datatypes never use registry or group providers here.
            AllValuesProvider<? extends LabeledIdentified<?>> acceptableValuesProvider = acceptableValuesProviderLoader.getById(datatype);
            // A found provider yields the same multi-select editor and "select…" placeholder as
            // the fond and location branches, while the text fallback instead adds two
            // accessibility labels for its operator selector and its main input.
            if (acceptableValuesProvider != null) return MultipleAcceptableValueEditor.getEmptyEditor(acceptableValuesProvider).withPlaceholder(Texts.ofMessageCoded("commons.SelectEllipsis"));
            else return SearchTextValueEditor.getEmptyEditor().addLocalization("metadataSelectLabel", Texts.ofMessageCoded("search.accessibility.SearchOperatorSelectMsg")).addLocalization("mainInputLabel", Texts.ofMessageCoded("search.accessibility.SearchTermForField"));
        }
    }
}
