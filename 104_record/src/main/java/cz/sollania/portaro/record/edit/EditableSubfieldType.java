/*
 * Wraps a single subfield type for editing. Its display type, entry-element flag and order come
 * from one EditableSubfieldSetting, and its default value comes from the resolver by MARC id. It
 * is a leaf: it lists no subfields, and any lookup below it throws FieldTypeNotDefinedException.
 * EditableDatafieldTypeProxy sorts subfields by the order it exposes through Ordered.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeProxy;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueResolver;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;

@SuppressWarnings("rawtypes")
public class EditableSubfieldType extends FieldTypeProxy implements EditableFieldType, Ordered {

    @NonNull
    private final DefaultFieldValueResolver defaultFieldValueResolver;

    @NonNull
    private final EditableSubfieldSetting editSetting;

    @Getter
    @NonNull
    private final ValueEditor<?, ?, ?> editor;

    public EditableSubfieldType(@NonNull FieldType target,
                                @NonNull DefaultFieldValueResolver defaultFieldValueResolver,
                                @NonNull EditableSubfieldSetting editSetting,
                                @NonNull ValueEditor<?, ?, ?> editor) {
        super(target);
        this.defaultFieldValueResolver = defaultFieldValueResolver;
        this.editSetting = editSetting;
        this.editor = editor;
    }

    @Override @NonNull
    public List<EditableFieldType> getSubfieldTypes() {
        return List.of();
    }

    @Override
    public @NonNull EditableFieldType getSubfieldTypeFor(FieldTypeId fieldTypeId) {
        // A lookup below a subfield is treated as a definition error and is not answered with an
        // unknown type, unlike in EditableFieldTypeProxy.
        throw new FieldTypeNotDefinedException(EditableFieldType.class, fieldTypeId, Texts.ofNative(String.format(
                "Field type %s is not defined, check FDEF/FDEFAUT", fieldTypeId)));
    }

    @Override
    public boolean isEntryElement() {
        return this.editSetting.entryElement();
    }

    @Override
    public FieldDisplayType getDisplayType() {
        return this.editSetting.displayType();
    }

    @Override
    public Optional<@NotBlank String> getDefaultValue(@NonNull Fond fond, @NonNull Department ctx) {
        return this.defaultFieldValueResolver.findOn(this.getMarcId(), fond, ctx);
    }

    public Integer getOrder() {
        // Taken from the setting record; under the unknown setting this is Ordered.LATEST, so such
        // subfields sort last.
        return this.editSetting.getOrder();
    }
}
