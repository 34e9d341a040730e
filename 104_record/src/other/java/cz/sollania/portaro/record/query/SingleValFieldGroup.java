/*
 * Represents one record field or subfield as a group of one, copying the ViewableField's
 * properties at construction. Only raw and text can change afterwards, through modify, which keeps
 * text in step with raw when text was just the raw value.
 */
package cz.sollania.portaro.record.query;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.NativeText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.ViewableField;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

public class SingleValFieldGroup extends ValFieldGroup
        implements Fieldable<FieldType>, Identified<Object> {

    @NonNull
    @Getter
    private final Object id;

    @NonNull
    @Getter
    private final FieldId marcId;

    @Deprecated
    @NonNull
    @Getter
    private final String number;

    @Getter
    private final String code;

    @NonNull
    @Getter
    private final Integer repetition;

    @Deprecated
    @Getter
    private final Integer fieldRepetition;

    @Getter
    private final boolean ofRecord;

    @Getter
    private final boolean url;

    /**
     * Excluded from Jackson JSON output.
     */
    @JsonIgnore
    @NonNull
    @Getter
    private final String kind;

    @NonNull
    @Getter
    private final String typeId;

    @NonNull
    @Getter
    private final Text fieldTypeText;

    @Getter
    @Nullable
    private final UUID recordId;

    @NonNull
    @Getter
    private String raw;

    @NonNull
    @Getter
    private Text text;

    public SingleValFieldGroup(@NonNull FieldContainer<ViewableField> originalDetail, @NonNull ViewableField singleField) {
        super(originalDetail);
        this.id = singleField.getId();
        this.marcId = singleField.getMarcId();
        this.number = singleField.getNumber();
        this.code = singleField.getCode();
        this.repetition = singleField.getRepetition();
        this.fieldRepetition = singleField.getFieldRepetition();
        this.ofRecord = singleField.isOfRecord();
        this.url = singleField.isUrl();
        this.kind = singleField.getKind();
        this.typeId = singleField.getTypeId();
        this.fieldTypeText = singleField.getFieldTypeText();
        this.recordId = singleField.getRecordId();
        // raw goes through notNullString, and isEmpty tests it against the empty string.
        this.raw = StringUtil.notNullString(singleField.getRaw());
        this.text = singleField.getText();
    }

    @Override
    public List<SingleValFieldGroup> getAll() {
        // List.of gives an immutable one-element list.
        return List.of(this);
    }

    @Override
    public boolean isEmpty() {
        return raw.isEmpty();
    }

    /**
     * text follows raw only if its current string form equals the old raw, so the comparison must
     * run before raw is overwritten. For example, with raw "abc" and native text "abc",
     * modify("xyz") sets both to "xyz". If text were "ABC (label)", only raw would change.
     */
    public void modify(String newRaw) {
        String textString = (text instanceof NativeText)
                ? ((NativeText) text).getValue()
                : text.toString();
        if (ObjectUtil.nullSafeEquals(textString, raw)) {
            text = Texts.ofNativeOrEmpty(newRaw);
        }
        this.raw = StringUtil.notNullString(newRaw);
    }

}
