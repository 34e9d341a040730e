/*
 * Holds one subfield whose type is a CompositeSubfieldType and whose value, when present, is a
 * ComplexRecordSubfieldValueHolder. The value starts null unless the all-args constructor supplies
 * it. setValue and deleteValue change it and report whether anything changed, isEmpty is simply a
 * null check, and hasSameValue compares kind and raw content. This field never has children of its
 * own.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.detail.value.ComplexRecordSubfieldValueHolder;
import cz.sollania.portaro.record.detail.value.FieldLabel;
import cz.sollania.portaro.record.detail.value.FieldValueHolder;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/** POLE v DETAILU */
@RequiredArgsConstructor
@AllArgsConstructor
@Getter
public class CompositeField<PARENT extends FieldContainer<Field<?,?>>>
        implements Field<CompositeSubfieldType, Field<?,?>> {

    @NonNull
    private final UUID id;

    @JsonIgnore
    @NonNull
    private final CompositeSubfieldType type;

    @JsonIgnore
    @NonNull
    private final PARENT parent;

    /**
     * Not final, so the required-args constructor leaves it out and the field starts empty.
     */
    @Nullable
    private ComplexRecordSubfieldValueHolder valueHolder;


    @JsonIgnore
    public List<String> getCodes() {
        // An empty field gives an empty list rather than null.
        if (valueHolder == null) {
            return List.of();
        }
        // Each label's type id is reduced to its code, keeping label order.
        return valueHolder.fieldLabels().stream().map(FieldLabel::fieldTypeId).map(FieldTypeId::getCode).toList();
    }

    @Override
    @JsonIgnore
    public String getKind() {
        return "SUBFIELD";
    }

    @Override
    @JsonIgnore
    @Nullable
    public ComplexRecordSubfieldValueHolder getValueHolder() {
        return valueHolder;
    }

    @Override
    public boolean setValue(@NonNull FieldValueHolder value) {
        // Any other holder type fails the Spring assertion with IllegalArgumentException before
        // anything is stored.
        Assert.isInstanceOf(ComplexRecordSubfieldValueHolder.class, value);
        // An equal holder counts as no change, so callers get false and can skip further work.
        if (valueHolder != null && valueHolder.equals(value)) {
            return false;
        }

        this.valueHolder = (ComplexRecordSubfieldValueHolder) value;
        return true;
    }

    @Override
    public boolean deleteValue() {
        // Deleting an already empty value reports false.
        if (valueHolder == null) {
            return false;
        }
        valueHolder = null;
        return true;
    }

    @Override
    public boolean isEmpty() {
        return valueHolder == null;
    }

    /** Má stejný druh a obsah hodnoty dle getRaw()? */
    @Override
    public boolean hasSameValue(Field<?, ?> field) {
        // Fields of different kinds are never equal, even when their raw contents match.
        if (!Objects.equals(this.getKind(), field.getKind())) {
            return false;
        }
        return Objects.equals(this.getRaw(), field.getRaw());
    }

    @Override
    public boolean isUrl() {
        return false;
    }

    @Override
    public List<Field<?, ?>> getFields() {
        return List.of();
    }

    @Override
    public String toString() {
        return this.getMarcId().toString();
    }
}
