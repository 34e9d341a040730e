/*
 * Adapts a datafield type for the record editor by wrapping it and turning each of its subfield
 * types into an EditableSubfieldType on demand. The constructor builds one converter from the
 * per-subfield settings map, the editor loader and the default value resolver. Both subfield
 * accessors pass through that converter, so nothing is cached and each call builds new wrappers.
 * The datafield itself has no editor, is never an entry element, and keeps the display type it was
 * given.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.OrderedRecord;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.record.detail.DatafieldType;
import cz.sollania.portaro.record.detail.DatafieldTypeProxy;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueResolver;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@SuppressWarnings("rawtypes")
public class EditableDatafieldTypeProxy extends DatafieldTypeProxy implements EditableFieldType {

    @NonNull
    @Getter
    private final FieldDisplayType displayType;

    @NonNull
    private final Function<FieldType, EditableSubfieldType> toEditableSubfieldTypeConverter;

    public EditableDatafieldTypeProxy(@NonNull DatafieldType target,
                                      @NonNull FieldDisplayType displayType,
                                      @NonNull Map<FieldTypeId, EditableSubfieldSetting> subfieldTypeToSettingMap,
                                      @NonNull ValueEditorByFieldTypeLoader valueEditorByFieldTypeLoader,
                                      @NonNull DefaultFieldValueResolver defaultFieldValueResolver) {
        super(target);
        this.displayType = displayType;
        this.toEditableSubfieldTypeConverter = new SubfieldTypeToEditableConverter(subfieldTypeToSettingMap,
                valueEditorByFieldTypeLoader, defaultFieldValueResolver);
    }

    @Override
    public @Nullable ValueEditor<?, ?, ?> getEditor() {
        // The datafield is edited only through its subfields, so it exposes no editor of its own,
        // which is why EditableFieldType declares this getter nullable.
        return null;
    }

    @Override
    public @NonNull List<EditableFieldType> getSubfieldTypes() {
        // Sorting happens after conversion because the order comes from each subfield's setting,
        // not from the wrapped type. Simple subfields without a setting get Ordered.LATEST from
        // EditableSubfieldSetting.unknown() and sort after configured ones.
        return super.getSubfieldTypes().stream()
                .map(this.toEditableSubfieldTypeConverter)
                .sorted(Ordered.COMPARATOR)
                .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public @NonNull EditableSubfieldType getSubfieldTypeFor(FieldTypeId fieldTypeId) {
        FieldType subfieldType = super.getSubfieldTypeFor(fieldTypeId);

        return this.toEditableSubfieldTypeConverter.apply(subfieldType);
    }

    @Override
    public boolean isEntryElement() {
        return false;
    }

    @AllArgsConstructor
    private static class SubfieldTypeToEditableConverter implements Function<FieldType, EditableSubfieldType> {

        @NonNull
        private final Map<FieldTypeId, EditableSubfieldSetting> subfieldTypeToSettingMap;

        @NonNull
        private final ValueEditorByFieldTypeLoader valueEditorByFieldTypeLoader;

        @NonNull
        private final DefaultFieldValueResolver defaultFieldValueResolver;

        @Override
        public EditableSubfieldType apply(FieldType subfieldType) {
            // A composite subfield derives its setting from its nested subfields, while a simple
            // one is looked up by its MARC id.
            EditableSubfieldSetting setting = subfieldType.isComposite()
                    ? this.getEditableSubfieldSettingForComposite(subfieldType)
                    : this.getEditableSubfieldSettingForSimple(subfieldType);
            ValueEditor<?, ?, ?> editor = this.valueEditorByFieldTypeLoader.getEditor(subfieldType);

            return new EditableSubfieldType(subfieldType, defaultFieldValueResolver, setting, editor);
        }

        private EditableSubfieldSetting getEditableSubfieldSettingForSimple(FieldType subfieldType) {
            // An unconfigured simple subfield falls back to the unknown setting: hidden, not an
            // entry element, ordered last.
            return this.subfieldTypeToSettingMap.getOrDefault(subfieldType.getMarcId(),
                    EditableSubfieldSetting.unknown());
        }

        private EditableSubfieldSetting getEditableSubfieldSettingForComposite(FieldType subfieldType) {
            // Each value is aggregated only over nested subfields that have a setting; nested ones
            // missing from the map are skipped. The display type is the minimum under the
            // comparator built from FieldDisplayType.ORDERED_BY_BEST_FOR_EDIT. For example, nested
            // settings with orders 5 and 2, one an entry element, give order 2 and entryElement
            // true. With no configured nested subfield the result is VYPNUTO, false and
            // Ordered.LATEST, unlike the HIDDEN display type given to unconfigured simple
            // subfields.
            FieldDisplayType fieldDisplayType = this.collectSubfieldTypeFields(subfieldType,
                            EditableSubfieldSetting::displayType)
                    .min(ComparatorForExplicitIdSorting.forIdentity(FieldDisplayType.ORDERED_BY_BEST_FOR_EDIT))
                    .orElse(FieldDisplayType.VYPNUTO);
            boolean entryElement = this.collectSubfieldTypeFields(subfieldType,
                            EditableSubfieldSetting::entryElement)
                    .anyMatch(isEntry -> isEntry);
            Integer order = this.collectSubfieldTypeFields(subfieldType,
                            OrderedRecord::getOrder)
                    .min(Integer::compareTo)
                    .orElse(Ordered.LATEST);

            return new EditableSubfieldSetting(fieldDisplayType, entryElement, order);
        }

        /**
         * Builds a fresh stream on each call, so each of the three aggregations walks the nested
         * subfield list and the map again.
         */
        private <E> Stream<E> collectSubfieldTypeFields(FieldType subfieldType, Function<EditableSubfieldSetting, E> mapper) {
            return subfieldType.getSubfieldTypes().stream()
                    .map(FieldType::getMarcId)
                    .map(this.subfieldTypeToSettingMap::get)
                    .filter(Objects::nonNull)
                    .map(mapper);
        }
    }
}
