/*
 * Turns editable field types of a fond into grid column definitions, recursing into subfields.
 * convert expands the requested fond into its includable fonds, and each kept field type is then
 * looked up again in every expanded fond so that flags such as editable, required or the editor
 * can be resolved per fond. Each definition also carries search-field definitions for filtering by
 * value, link target and link origin, a sort parameter, and the ids of fields its lookups depend
 * on. A parent's attribute container is handed down to its subfields, so their editability is
 * capped by the parent's.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.datatype.structured.BooleanStructuredDatatype;
import cz.sollania.portaro.datatype.structured.CodebookValueStructuredDatatype;
import cz.sollania.portaro.datatype.structured.CustomStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DateStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DatetimeRangeStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DatetimeStructuredDatatype;
import cz.sollania.portaro.datatype.structured.DecimalNumberStructuredDatatype;
import cz.sollania.portaro.datatype.structured.IntegerNumberStructuredDatatype;
import cz.sollania.portaro.datatype.structured.NumberStructuredDatatype;
import cz.sollania.portaro.datatype.structured.ScalarStructuredDatatype;
import cz.sollania.portaro.datatype.structured.TextStructuredDatatype;
import cz.sollania.portaro.datatype.structured.view.BooleanStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.CodebookValueStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.DateStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.DatetimeRangeStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.DatetimeStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.DecimalNumberStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.IntegerNumberStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.SimpleTextStructuredDatatypeResponse;
import cz.sollania.portaro.datatype.structured.view.StructuredDatatypeResponse;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.daterange.DateRangeValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.InlineRecordSearchValueEditor;
import cz.sollania.portaro.form.editor2.markdown.MarkdownValueEditor;
import cz.sollania.portaro.form.editor2.markdown.MarkdownValueEditorOptions;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.record.RecordValueEditor;
import cz.sollania.portaro.form.editor2.record.RecordValueEditorOptions;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.hierarchy.InheritanceLoader;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.datatype.FieldA8StructuredDatatype;
import cz.sollania.portaro.record.detail.datatype.FieldD7StructuredDatatype;
import cz.sollania.portaro.record.detail.datatype.FieldD8StructuredDatatype;
import cz.sollania.portaro.record.detail.datatype.FieldStructuredDatatypeLoader;
import cz.sollania.portaro.record.detail.datatype.RecordStructuredDatatype;
import cz.sollania.portaro.record.detail.resolver.FieldRootFondsResolver;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldDisplayType;
import cz.sollania.portaro.record.edit.FieldForceSearchSubject;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.SimpleFondResponse;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.record.search.restriction.FieldTypedSearchFieldParsing;
import cz.sollania.portaro.record.view.FieldValueEditorLoader;
import cz.sollania.portaro.record.view.datatype.RecordStructuredDatatypeResponse;
import cz.sollania.portaro.record.view.datatype.format.ValueFormatResponse;
import cz.sollania.portaro.search.field.SearchFieldDefinition;
import cz.sollania.portaro.search.field.SearchFieldDefinitionResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Holds only final collaborators set through the generated constructor and keeps no mutable state
 * of its own between conversions.
 */
@RequiredArgsConstructor
public class EditableFieldTypesToFieldTypeDefinitionConverter {
    /**
     * Supplies the base editor that getEditor then adapts.
     */
    @NonNull
    private final FieldValueEditorLoader fieldValueEditorLoader;
    /**
     * Resolves the scalar datatype used by the value filter definition.
     */
    @NonNull
    private final FieldStructuredDatatypeLoader fieldValueStructuredDatatypeLoader;
    /**
     * Maps the requested fond to the fonds whose field variants are consulted; it is applied once
     * per convert call, and the result is reused for the whole subfield tree.
     */
    @NonNull
    private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    /**
     * Gives a root fond together with its descendants; used to list the fonds a link field may
     * point to.
     */
    @NonNull
    private final InheritanceLoader<Fond> enabledFondInheritanceLoader;
    /**
     * Queried once per field type and expanded fond, with RETURN_EMPTY so that a fond lacking the
     * field yields no variant.
     */
    @NonNull
    private final FieldTypesByFondLoader editableFieldTypesByFondLoader;
    /**
     * Keyed by search field name; a missing entry makes the matching filter definition empty
     * rather than raising an error.
     */
    @NonNull
    private final ByIdOptLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;
    /**
     * Provides the accepted record fonds for the origin filter.
     */
    @NonNull
    private final FieldRootFondsResolver fieldRootFondsResolver;

    /**
     * Top-level fields get no parent container, so their editability is not capped by anything.
     * For example, a fond whose expander returns [F, G] has every listed field resolved against
     * both F and G.
     */
    @NonNull
    public List<FieldTypeDefinition> convert(@NonNull List<? extends EditableFieldType<?>> fieldTypes, @NonNull Fond fond) {
        List<Fond> expandedIncludableFonds = enabledIncludableFondsExpander.apply(fond);
        return map(fieldTypes, expandedIncludableFonds, Optional.empty());
    }

    /**
     * Refholder fields and fields whose display type is not usable in the grid are dropped before
     * sorting, so they get no definition and their subfields are never visited. The result follows
     * EDITATION_ORDER_COMPARATOR, not the input order.
     */
    @NonNull
    private List<FieldTypeDefinition> map(List<? extends EditableFieldType<?>> fieldTypes, List<Fond> expandedIncludableFonds, Optional<FieldTypeDefinitionAttributesContainer> parentFieldDefinitionAttributesContainer) {
        return fieldTypes.stream()
                .filter(fieldType -> !fieldType.isRefholder())
                .filter(fieldType -> FieldDisplayType.USABLE_IN_GRID.contains(fieldType.getDisplayType()))
                .sorted(EditableFieldType.EDITATION_ORDER_COMPARATOR)
                .map(ft -> mapFieldTypeToGridFieldType(ft, expandedIncludableFonds, parentFieldDefinitionAttributesContainer))
                .toList();
    }

    @NonNull
    private FieldTypeDefinition mapFieldTypeToGridFieldType(EditableFieldType<?> fieldType,
                                                            List<Fond> expandedIncludableFonds,
                                                            Optional<FieldTypeDefinitionAttributesContainer> parentFieldDefinitionAttributesContainer) {
        HashMap<Fond, Optional<EditableFieldType<?>>> subfondedEditableFieldTypes = new HashMap<>();

        for (Fond searchableSubfond : expandedIncludableFonds) {
            EditableFieldType<? extends ScalarFieldValue<?, ?>> subfondEditableType =
                    editableFieldTypesByFondLoader.findByFondAndId(searchableSubfond, fieldType.getFieldTypeId(), FieldTypesByFondLoader.WhenMissing.RETURN_EMPTY);
            // A null lookup result becomes an empty Optional, so every expanded fond gets an entry
            // even when it lacks this field.
            subfondedEditableFieldTypes.put(searchableSubfond, Optional.ofNullable(subfondEditableType));
        }

        // Only recordable fonds take part in the parentability check and in the recursion into
        // subfields, so subfields are resolved against a list that may be shorter than their
        // parent's.
        List<Fond> recordableExpandedIncludableFonds = Fond.filterRecordable(expandedIncludableFonds);
        // The factory pairs the base field type with its per-fond variants; each attribute below
        // is built from a function handed to it.
        var attributeFactory = new FondedAttributeFactory(fieldType, subfondedEditableFieldTypes);

        // Each lambda casts its argument to a raw EditableFieldType, hence the suppressed
        // warnings. Editable is computed with the parent container, so a subfield is not editable
        // in a fond where its parent resolves to not editable.
        @SuppressWarnings({"unchecked", "rawtypes"})
        FieldTypeDefinitionAttributesContainer definitionAttributesContainer = new FieldTypeDefinitionAttributesContainer(
                attributeFactory.createForAllFields(EditableFieldTypesToFieldTypeDefinitionConverter::isEnabled, () -> false),
                attributeFactory.createForFieldsDefinedBySubfonds(given0 -> isFieldEditableInGrid((EditableFieldType) given0, parentFieldDefinitionAttributesContainer)),
                attributeFactory.createForFieldsDefinedBySubfonds(given0 -> ((EditableFieldType) given0).isRequired()),
                attributeFactory.createForFieldsDefinedBySubfonds(given0 -> ((EditableFieldType) given0).isRegenerable()),
                attributeFactory.createForFieldsDefinedBySubfonds(given0 -> getRecordReferenceProperties((EditableFieldType) given0, recordableExpandedIncludableFonds)),
                attributeFactory.createForFieldsDefinedBySubfonds(this::getEditor),
                attributeFactory.createForFieldsDefinedBySubfonds(this::getDependentFieldTypeIds)
        );
        // Scalar properties come from the base field type, while the seven fonded attributes come
        // from the container. Subfields are mapped with this container as their parent.
        // getDependentFieldTypeIds is used both as a fonded attribute and once more on the base
        // type.
        return new FieldTypeDefinition(
                fieldType.getId(),
                fieldType.getText(),
                fieldType.getEditationOrder(),
                fieldType.getValueDatatype().orElse(null),
                fieldType.getValueFormat().map(ValueFormatResponse::map).orElse(null),
                createValueFilterSearchDefinition(fieldType).map(this::mapSearchFieldDefinition).orElse(null),
                createTargetReferenceFilterSearchDefinition(fieldType).map(this::mapSearchFieldDefinition).orElse(null),
                createOriginReferenceFilterSearchDefinition(fieldType).map(this::mapSearchFieldDefinition).orElse(null),
                createSortSearchParam(fieldType),
                definitionAttributesContainer.enabled(),
                definitionAttributesContainer.editable(),
                definitionAttributesContainer.required(),
                definitionAttributesContainer.regenerable(),
                definitionAttributesContainer.recordReferenceProperties(),
                definitionAttributesContainer.editor(),
                definitionAttributesContainer.dependentFieldTypeIds(),
                map(fieldType.getSubfieldTypes(), recordableExpandedIncludableFonds, Optional.of(definitionAttributesContainer)),
                getDependentFieldTypeIds(fieldType)
        );
    }

    /*
    Search definition for filtering by the field value.
     */
    private Optional<SearchFieldDefinition> createValueFilterSearchDefinition(EditableFieldType<?> fieldType) {
        // When any force-search subjects are set, only the listed kinds yield definitions; when
        // none are set, all three kinds are tried. Example: subjects {TARGET} make this and the
        // origin definition empty, while the target definition still depends on its search field
        // being registered.
        if (forceSearchSubjectsArePresent(fieldType) && forceSearchSubjectsNotContains(fieldType, FieldForceSearchSubject.VALUE)) {
            return Optional.empty();
        }
        // The name is derived from the field type id in its value form and must be known to the
        // loader; otherwise no value filter is offered.
        String searchFieldName = FieldTypedSearchFieldParsing.ofValue(fieldType.getFieldTypeId()).toSearchFieldName();
        // The definition stores the id of the loaded search field, not the derived name.
        Optional<FieldTypeSearchField> searchFieldOpt = fieldTypeSearchFieldLoader.findById(searchFieldName);

        if (searchFieldOpt.isEmpty()) {
            return Optional.empty();
        }

        FieldTypeSearchField searchField = searchFieldOpt.get();
        // The filter datatype follows the field's own value datatype; mapDatatype later turns it
        // into a response.
        ScalarStructuredDatatype structuredDatatype = fieldValueStructuredDatatypeLoader.get(fieldType);

        return Optional.of(new SearchFieldDefinition(searchField.id(), structuredDatatype));
    }

    private Optional<SearchFieldDefinition> createTargetReferenceFilterSearchDefinition(EditableFieldType<?> fieldType) {
        // Same force-subject gate as the value filter, here checking TARGET.
        if (forceSearchSubjectsArePresent(fieldType) && forceSearchSubjectsNotContains(fieldType, FieldForceSearchSubject.TARGET)) {
            return Optional.empty();
        }

        // Uses the link form of the name, so the value and target filters look up different search
        // fields.
        String searchFieldName = FieldTypedSearchFieldParsing.ofLink(fieldType.getFieldTypeId()).toSearchFieldName();
        Optional<FieldTypeSearchField> searchFieldOpt = fieldTypeSearchFieldLoader.findById(searchFieldName);

        if (searchFieldOpt.isEmpty()) {
            return Optional.empty();
        }
        FieldTypeSearchField searchField = searchFieldOpt.get();
        // A registered link search field on a field without a link root fond throws
        // IllegalStateException instead of returning empty. The datatype accepts records of that
        // single root fond only.
        return Optional.of(new SearchFieldDefinition(
                searchField.id(), new RecordStructuredDatatype(Set.of(fieldType.getRefRootFond()
                        .orElseThrow(() -> new IllegalStateException("Field type " + fieldType.getFieldTypeId() + " has link search field, but it does not have link root fond")))
        )));
    }

    private Optional<SearchFieldDefinition> createOriginReferenceFilterSearchDefinition(EditableFieldType<?> fieldType) {
        // Same gate again, here checking ORIGIN.
        if (forceSearchSubjectsArePresent(fieldType) && forceSearchSubjectsNotContains(fieldType, FieldForceSearchSubject.ORIGIN)) {
            return Optional.empty();
        }

        // Uses the origin form of the name.
        String searchFieldName = FieldTypedSearchFieldParsing.ofOrigin(fieldType.getFieldTypeId()).toSearchFieldName();
        Optional<FieldTypeSearchField> searchFieldOpt = fieldTypeSearchFieldLoader.findById(searchFieldName);

        if (searchFieldOpt.isEmpty()) {
            return Optional.empty();
        }

        FieldTypeSearchField searchField = searchFieldOpt.get();
        // Unlike the target filter, the accepted fonds come from fieldRootFondsResolver rather
        // than from the field's link root fond.
        return Optional.of(new SearchFieldDefinition(searchField.id(), new RecordStructuredDatatype(fieldRootFondsResolver.getRootFonds(fieldType))));
    }

    /**
     * Keeps the search field name and only converts the datatype to its response form.
     */
    private SearchFieldDefinitionResponse mapSearchFieldDefinition(SearchFieldDefinition searchFieldDefinition) {
        StructuredDatatypeResponse structuredDatatypeResponse = mapDatatype(searchFieldDefinition.datatype());
        return new SearchFieldDefinitionResponse(searchFieldDefinition.fieldName(), structuredDatatypeResponse);
    }

    @NonNull
    private static StructuredDatatypeResponse mapDatatype(@NonNull ScalarStructuredDatatype d) {
        // The outer switch and the number switch have no default, so Java requires them to cover
        // every permitted subtype, and a new subtype will not compile here. Unknown custom
        // datatypes fall to the throwing default.
        return switch (d) {
            case BooleanStructuredDatatype booleanDatatype ->
                    new BooleanStructuredDatatypeResponse();
            case NumberStructuredDatatype<?> numberDatatype ->
                    switch (numberDatatype) {
                        case IntegerNumberStructuredDatatype integerDatatype -> new IntegerNumberStructuredDatatypeResponse(integerDatatype.min(), integerDatatype.max());
                        case DecimalNumberStructuredDatatype decimalDatatype -> new DecimalNumberStructuredDatatypeResponse(decimalDatatype.scale(), decimalDatatype.min(), decimalDatatype.max());
                    };
            // All text constraints, including the autocomplete URL, are passed through unchanged.
            case TextStructuredDatatype textDatatype ->
                    new SimpleTextStructuredDatatypeResponse(textDatatype.blankable(), textDatatype.minLength(), textDatatype.maxLength(), textDatatype.pattern(), textDatatype.autocompleteDataUrl());
            case DateStructuredDatatype dateDatatype ->
                    new DateStructuredDatatypeResponse();
            case DatetimeStructuredDatatype datetimeDatatype ->
                    new DatetimeStructuredDatatypeResponse();
            case DatetimeRangeStructuredDatatype datetimeRangeDatatype ->
                    new DatetimeRangeStructuredDatatypeResponse();
            // getAll is called on every mapping, so the full list of acceptable values is embedded
            // in the response.
            case CodebookValueStructuredDatatype<?, ?> codebookDatatype ->
                    new CodebookValueStructuredDatatypeResponse(codebookDatatype.groupId(), codebookDatatype.acceptableValuesProvider().getAll());
            case CustomStructuredDatatype customDatatype ->
                    switch (customDatatype) {
                        case RecordStructuredDatatype recordStructuredDatatype -> new RecordStructuredDatatypeResponse(ObjectUtil.elvis(recordStructuredDatatype.rootFond(), SimpleFondResponse::mapFromFonds));
                        // These custom types are sent as non-blank plain text with fixed length
                        // bounds and no pattern or autocomplete: minLength and maxLength are 2 and
                        // 2 for D7, and 10 and 40 for both D8 and A8.
                        case FieldD7StructuredDatatype fieldD7Datatype -> new SimpleTextStructuredDatatypeResponse(false, 2, 2, null, null);
                        case FieldD8StructuredDatatype fieldD8Datatype -> new SimpleTextStructuredDatatypeResponse(false, 10, 40, null, null);
                        case FieldA8StructuredDatatype fieldA8Datatype -> new SimpleTextStructuredDatatypeResponse(false, 10, 40, null, null);
                        default -> throw new IllegalStateException("Unexpected datatype: " + customDatatype);
                    };
        };
    }

    /*
    Sort search field name of the field type, or null when the field type is not sortable.
     */
    private @Nullable String createSortSearchParam(EditableFieldType<?> fieldType) {
        // Fields with the ids fond and nativeName never get a sort parameter; this is checked
        // before any other condition.
        if (fieldType.getId().equals("fond") || fieldType.getId().equals("nativeName")) {
            return null;
        }

        // Non-autonomous fields are not sortable. Neither are fields with no value datatype or
        // with a codebook, which are checked below. Example: an autonomous text field that has a
        // datatype and no codebook gets the sort form of its search field name.
        if (!fieldType.isAutonomous()) {
            return null;
        }

        if (fieldType.getValueDatatype().isEmpty()) {
            return null; // does not have datatype
        }

        if (fieldType.getCodebook().isPresent()) {
            return null; // codebook fields are not sortable
        }

        return FieldTypedSearchFieldParsing.ofSort(fieldType.getFieldTypeId()).toSearchFieldName();
    }

    /**
     * Same display-type test that map uses for filtering; here it feeds the enabled attribute
     * through createForAllFields, together with a supplier returning false.
     */
    private static boolean isEnabled(EditableFieldType<?> fieldType) {
        return FieldDisplayType.USABLE_IN_GRID.contains(fieldType.getDisplayType());
    }

    /**
     * Order matters: the parent's resolved value is checked first, then the display type, then the
     * formula. Example: a parent editable attribute with fonded values {X: false} makes a subfield
     * whose effective fond is X not editable, even if it is a plain editable field.
     */
    private static boolean isFieldEditableInGrid(@NonNull EditableFieldType<?> fieldType, Optional<FieldTypeDefinitionAttributesContainer> parentFieldDefinitionAttributesContainer) {
        // With no parent container the value defaults to true; otherwise the parent's attribute is
        // resolved for this field's effective fond.
        Boolean parentIsEditable = parentFieldDefinitionAttributesContainer
                .map(FieldTypeDefinitionAttributesContainer::editable)
                .map(isEditableAttribute -> resolveAttributeValue(isEditableAttribute, fieldType.getEffectiveFond()))
                .orElse(true);

        if (!parentIsEditable) {
            return false; // parent will dictate the value
        }

        // Display types outside ALL_EDITABLE are never editable, whatever the formula.
        if (!FieldDisplayType.ALL_EDITABLE.contains(fieldType.getDisplayType())) {
            return false;
        }

        if (fieldType.getFormula().isEmpty()) {
            return true; // normal editable field
        }

        return fieldType.isLinkFieldType(); // computed fields are editable only when they are links
    }

    /**
     * Returns null rather than an empty object for fields without a link root fond, so the
     * reference-properties attribute can hold null.
     */
    private RecordReferenceProperties getRecordReferenceProperties(@NonNull EditableFieldType<?> fieldType, @NonNull List<Fond> recordableExpandedIncludableFonds) {
        Optional<Fond> linkedRecordFond = fieldType.getRefRootFond();

        if (linkedRecordFond.isEmpty()) {
            return null;
        }

        Fond rootFond = linkedRecordFond.get();

        // Targets are the root fond and its descendants as given by the inheritance loader, minus
        // the fonds that are not recordable.
        List<Fond> possibleReferenceTargetFonds = Fond.filterRecordable(
                enabledFondInheritanceLoader.getThisAndChildren(rootFond)
        );

        // Parentable when at least one recordable expanded fond is also a possible target.
        // Example: expanded [A] and root fond A with child B give targets [A, B] and the common
        // fond A, so isParentable is true; with expanded [C] it is false.
        boolean isParentable = ListUtil.hasIntersection(recordableExpandedIncludableFonds, possibleReferenceTargetFonds);

        return new RecordReferenceProperties(isParentable, SimpleFondResponse.mapFromFond(rootFond), possibleReferenceTargetFonds);
    }

    @NonNull
    private List<String> getDependentFieldTypeIds(@NonNull EditableFieldType<?> fieldType) {
        // Collects the field type id of each lookup's link field in lookup order, keeping
        // duplicates. Self links of the record itself are skipped.
        return fieldType.getLookups().stream()
                .flatMap(lookupDef -> {
                    if (lookupDef.isSelfLinkOfSelfRecord()) {
                        return Stream.empty(); // self links are not included in dependent fields
                    }

                    return Stream.of(lookupDef.linkFieldSpec().existingFieldTypeId());
                }).map(FieldTypeId::value)
                .toList();
    }

    @SuppressWarnings("unchecked")
    private ValueEditor<?, ?, ?> getEditor(@NonNull EditableFieldType<?> fieldType) {
        // Fields without a datatype get no editor, and null is returned.
        Optional<ValueEditor<?, ?, ?>> resolvedEditor = fieldValueEditorLoader.getEditorIfDatatyped(fieldType);

        if (resolvedEditor.isEmpty()) {
            return null;
        }

        ValueEditor<?, ?, ? extends ValueEditor<?, ?, ?>> editor = resolvedEditor.get();

        // Editors are adjusted by type: markdown becomes inline, date ranges become date-only and
        // compact, and both acceptable-value editors are forced to a dropdown menu. Any other type
        // is returned unchanged at the end.
        if (editor.getType().equals(BasicValueEditorType.MARKDOWN)) {
            // The options are rebuilt from empty options, so inline is the only option set here.
            return ((MarkdownValueEditor) editor)
                    .withOptions(
                            MarkdownValueEditorOptions.getEmptyOptions()
                                    .withInline(true)
                    );
        }

        if (editor.getType().equals(BasicValueEditorType.DATE_RANGE)) {
            return ((DateRangeValueEditor) editor)
                    .withGranularity(DateValueEditorGranularity.DATE_ONLY)
                    .withCompact(true);
        }

        if (editor.getType().equals(BasicValueEditorType.SINGLE_ACCEPTABLE)) {
            return ((SingleAcceptableValueEditor) editor)
                    .withForcedDropdownMenu();
        }

        if (editor.getType().equals(BasicValueEditorType.MULTIPLE_ACCEPTABLE)) {
            return ((MultipleAcceptableValueEditor) editor)
                    .withForcedDropdownMenu();
        }

        // Record editors are not adjusted but replaced by an inline record search editor that
        // copies id, name, placeholder, disabled, visible, validations and static search params. A
        // missing disabled flag becomes false, and the other missing values become null.
        // Validations keep only their required and async parts.
        if (editor.getType().equals(ValueEditorAliasType.RECORD)) {
            RecordValueEditor originalEditor = (RecordValueEditor) editor;
            return InlineRecordSearchValueEditor.getEmptyEditor()
                    .withEditorId(originalEditor.getEditorId().orElse(null))
                    .withEditorName(originalEditor.getEditorName().orElse(null))
                    .withPlaceholder(originalEditor.getPlaceholder().orElse(null))
                    .withDisabled(originalEditor.getDisabled().orElse(false))
                    .withVisible(originalEditor.getVisible().orElse(null))
                    .withValidations(originalEditor.getValidations().map(v -> new DefaultValueEditorValidations(v.getRequired().orElse(null), v.getAsync().orElse(null))).orElse(null))
                    .withStaticSearchParams(originalEditor.getOptions().map(RecordValueEditorOptions::searchParams).orElse(null));
        }

        return editor;
    }

    private static boolean resolveAttributeValue(@NonNull FondedAttribute<Boolean> fondedAttribute, @NonNull Fond fond) {
        // Falls back to the attribute's default value when the fond id has no explicit entry.
        // Example: fonded values {X: false} with default true give false for fond X and true for
        // any other fond.
        if (fondedAttribute.fondedValues().containsKey(fond.getId())) {
            return fondedAttribute.fondedValues().get(fond.getId());
        } else {
            return fondedAttribute.defaultValue();
        }
    }

    /**
     * True when the given subject is not among the field's force-search subjects; paired with the
     * check below, an empty set lets every subject through.
     */
    private static boolean forceSearchSubjectsNotContains(EditableFieldType<?> fieldType, FieldForceSearchSubject fieldForceSearchSubject) {
        return fieldType.getFieldForceSearchSubjects().stream()
                .noneMatch(fieldForceSearchSubject1 -> fieldForceSearchSubject1.equals(fieldForceSearchSubject));
    }

    /**
     * A non-empty set of force-search subjects turns the three filter builders into allow-list
     * mode.
     */
    private static boolean forceSearchSubjectsArePresent(EditableFieldType<?> fieldType) {
        return !fieldType.getFieldForceSearchSubjects().isEmpty();
    }
}
