/*
 * Builds a SearchOrEditValueEditor for a form field only when the field carries
 * @SearchOrEditEditor. Both public entry points share resolveEditor and differ only in whether
 * type-use annotations are searched. The editor starts empty and passes through the validation,
 * options, description, alias and modifier steps in that order, each of which returns a new copy.
 * It then receives the static search parameters and the immediate-search flag read from the
 * annotation.
 */
package cz.sollania.portaro.form.editor2.searchoredit;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties("beanFactory")})
public class SearchOrEditValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    // Used only to pass to the modifier step, together with the current department.
    @NonNull
    private final BeanFactory beanFactory;

    @Override
    public Optional<SearchOrEditValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false, currentDepartment);
    }

    @Override
    public Optional<SearchOrEditValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true, currentDepartment);
    }

    /**
     * Vytvoří editor na základě stavu inputu a jejich annotací.
     * Pokud není formInput anotovaný anotací <code>@SearchOrEditEditor</code> vrací prázdný Optional
     *
     * @param formObject Objekt s vlastnostmi pole
     * @param fieldName Název nebo název getteru danného pole
     * @param searchInTypeAnnotation <code>true</code> pokud se mají prohledávat anotace pro typ
     * @param department Oddělení, pro které se editor vytváří
     * @return vrátí editor s parametry doplněnými z annotací
     */
    private Optional<SearchOrEditValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) {
        // A field without the annotation returns an empty Optional before any editor is built or
        // any annotation member is read.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, SearchOrEditEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }

        Optional<SearchOrEditEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, SearchOrEditEditor.class, searchInTypeAnnotation);

        // The annotation's members all have defaults, so these three values are present whenever
        // the annotation is found; an unset staticSearchParameters yields an all-default
        // @StaticSearchParameters.
        Optional<EditorOptions> editorOptionsAnnotations = annotation.map(SearchOrEditEditor::editorOptions);
        Optional<StaticSearchParameters> staticSearchParametersAnnotations = annotation.map(SearchOrEditEditor::staticSearchParameters);
        Optional<Boolean> immediatelyTriggerSearch = annotation.map(SearchOrEditEditor::immediatelyTriggerSearch);

        // The field name becomes the editor name up front, so every later step works on a copy
        // that already carries it.
        SearchOrEditValueEditor editor = SearchOrEditValueEditor.getEmptyEditor().withEditorName(fieldName);

        // Each step returns a new editor, so its result must be reassigned; dropping an assignment
        // silently loses that step's changes.
        editor = ValidationsResolver.processCommonValueEditorValidations(formObject, fieldName, editor, searchInTypeAnnotation);
        editor = ValueEditor.fillValueEditorWithOptions(editor, editorOptionsAnnotations);
        editor = ValueEditorDescriptionResolver.processDescription(editor, formObject, fieldName, searchInTypeAnnotation);
        editor = ValueEditorAliasType.aliasEditor(formObject, fieldName, searchInTypeAnnotation, editor);
        editor = ValueEditorModifier.modifyEditor(formObject, fieldName, searchInTypeAnnotation, editor, beanFactory, department);

        // This runs after the modifier step, so these annotation values replace any searchParams
        // set earlier while other option values stay. An all-default annotation still sets a
        // params object whose fields are all null.
        editor = staticSearchParametersAnnotations
                .map(this::createStaticSearchParams)
                .map(editor::withStaticSearchParams)
                .orElse(editor);

        // immediatelyTriggerSearch defaults to false, so once the annotation is found this option
        // always ends up as an explicit true or false, overriding any earlier value.
        editor = immediatelyTriggerSearch
                .map(editor::withImmediatelyTriggerSearch)
                .orElse(editor);

        return Optional.of(editor);
    }

    /**
     * Vrací statické parametry pro prohledávání.
     * Anotace <code>{@link StaticSearchParameters}</code> má nepovinné hodnoty s výchozí prázdnou hodnotou typu <code>String</code>. <br/>
     * Tato metoda pomáhá převést prázdný výsledek na <code>null</code>
     */
    private StaticSearchParams createStaticSearchParams(StaticSearchParameters paramsFromAnnotations) {
        // Each annotation string is copied into the matching record field. For example, kind = "x"
        // with everything else left at its default gives params with only kind set. rootFond has
        // no annotation counterpart and stays null.
        return StaticSearchParams.createEmpty()
                .withKind(StringUtil.notEmptyString(paramsFromAnnotations.kind()))
                .withType(StringUtil.notEmptyString(paramsFromAnnotations.type()))
                .withDatasource(StringUtil.notEmptyString(paramsFromAnnotations.datasource()))
                .withSubkind(StringUtil.notEmptyString(paramsFromAnnotations.subkind()))
                .withFondType(StringUtil.notEmptyString(paramsFromAnnotations.fondType()))
                .withDatasourceGroup(StringUtil.notEmptyString(paramsFromAnnotations.datasourceGroup()));
    }
}
