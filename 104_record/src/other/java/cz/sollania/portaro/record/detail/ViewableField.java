/*
 * Immutable record field holding its evaluated display text, indicators and nested subfields, so a
 * field tree can be shown or serialized. Lombok generates private final fields, getters, an
 * all-args constructor and withX methods that return changed copies. The @NonNull fields make that
 * constructor and the withX methods throw on null. The @JsonIgnore fields are left out of JSON.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.springframework.lang.Nullable;

@Value
@With
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"id", "code", "codes", "repetition", "fieldRepetition", "number", "typeId", "kind", "fieldTypeText", "ind1", "ind2", "fields", "parent", "text", "recordId", "raw", "marcId", "ofRecord", "url", "composite"})))
/**
 * Pole recordu s vyhodnocenym textem.
 */
public class ViewableField
    implements Fieldable<FieldType>, FieldContainer<ViewableField>, WithRepetition {

    @JsonIgnore
    @Deprecated
    @NonNull
    UUID id;

    /**
     * Kod pole.
     */
    @NonNull
    String code;

    @NonNull
    List<String> codes;

    /**
     * Opakovani pole.
     */
    @JsonIgnore
    int repetition;


    @Deprecated
    @NonNull
    @JsonIgnore
    Integer fieldRepetition;

    @Deprecated
    @NonNull
    @JsonIgnore
    String number;

    @Deprecated
    @NonNull
    @JsonIgnore
    String typeId;

    @NonNull
    String kind;

    /**
     * Zobrazovany text typu pole.
     */
    @NonNull
    Text fieldTypeText;


    // Unlike most fields, both indicators carry no @NonNull check and may be null.
    Indicator ind1;
    Indicator ind2;

    /**
     * Podpole aktualniho pole.
     */
    @NonNull
    List<ViewableField> fields;

    /**
     * Rodiciovske pole.
     */
    @NonNull
    @JsonIgnore
    FieldContainer<Field<?, ?>> parent;

    @NonNull
    Text text;

    @Nullable
    UUID recordId;

    @Nullable
    String raw;

    @NonNull
    FieldId marcId;

    boolean ofRecord;
    boolean url;
    boolean composite;
}
