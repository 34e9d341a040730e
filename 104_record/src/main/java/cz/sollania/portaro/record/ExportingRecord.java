/*
 * Wraps another Record and forwards identity, metadata, flags and raw field access to it. It also
 * adds a map of exports and a second view of the record's fields as ViewableField objects. That
 * view is converted from the target's detail once, in the constructor, and then serves query and
 * the int-keyed field and subfield lookups. Those lookups turn a field number into its string code
 * and match by code and repetition. Jackson output hides the raw detail and the viewable list, and
 * shows fields only under JsonRecordDetailView.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldToViewableFieldConverter;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.json.JsonRecordDetailView;
import cz.sollania.portaro.record.query.FieldGroupFillerImpl;
import cz.sollania.portaro.record.query.MarqueryParser;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Lombok adds a constructor over target, exports and viewableFieldList, the final fields without
 * an initializer, alongside the explicit two-argument constructor, which derives the list itself.
 */
@RequiredArgsConstructor
public class ExportingRecord implements Record {

    /**
     * One parser per wrapper, created at construction and reused by every query call.
     */
    @NonNull
    private final MarqueryParser queryParser = new MarqueryParser();

    @NonNull
    private final Record target;

    /**
     * Export entries supplied by the caller and reachable only through the generated getExports;
     * no method in this class reads them.
     */
    @NonNull
    @Getter
    private final Map<String, String> exports;

    /**
     * Viewable form of the target's detail, read by query and by the int-keyed lookups below.
     */
    @NonNull
    private final FieldContainer<ViewableField> viewableFieldList;

    public ExportingRecord(@NonNull Record target, @NonNull Map<String, String> exports) {
        this.target = target;
        this.exports = exports;
        // The conversion runs only here; a later setDetail replaces the target's detail but leaves
        // this list as it was, so query and getField(int, int) keep reading the fields present at
        // construction.
        List<ViewableField> viewableFields = new FieldToViewableFieldConverter(true).convert(target.getDetail());
        viewableFieldList = new SimpleFieldContainer<>(viewableFields);
    }

    /**
     * Hidden from JSON; protected so that subclasses can reach the wrapped record.
     */
    @JsonIgnore
    @NonNull
    protected Record getTarget() {
        return target;
    }

    @JsonIgnore
    public FieldContainer<ViewableField> getViewableFieldList() {
        return viewableFieldList;
    }

    /**
     * Hash, equality and text all come from the wrapped record, so a wrapper and its target hash
     * alike.
     */
    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return target.equals(obj);
    }

    @Override
    public String toString() {
        return target.toString();
    }

    @Override
    public UUID getId() {
        return target.getId();
    }

    @Override
    public void setId(UUID id) {
        target.setId(id);
    }

    @Override
    public Integer getKindedId() {
        return target.getKindedId();
    }

    @Override
    public void setKindedId(Integer id) {
        target.setKindedId(id);
    }

    @Override
    @NonNull public String getType() {
        return target.getType();
    }

    @Override
    public String getName() {
        return target.getName();
    }

    @Override
    public void setName(String nazev) {
        target.setName(nazev);
    }

    @Override
    @JsonIgnore
    public FieldContainer<Field<?, ?>> getDetail() {
        return target.getDetail();
    }

    @Override
    public void setDetail(FieldContainer<Field<?, ?>> detail) {
        target.setDetail(detail);
    }

    @Override
    @NonNull
    public Fond getFond() {
        return target.getFond();
    }

    @Override
    public void setFond(Fond fond) {
        target.setFond(fond);
    }

    @Override
    public RecordStatus getStatus() {
        return target.getStatus();
    }

    @Override
    public void setStatus(RecordStatus status) {
        target.setStatus(status);
    }

    /**
     * These flag accessors go through getTarget() rather than the field, so a subclass overriding
     * getTarget redirects only them; the other delegates use target directly.
     */
    @Override
    public boolean isExternal() {
        return getTarget().isExternal();
    }

    @JsonIgnore
    @Override
    public boolean isActive() {
        return getTarget().isActive();
    }

    @JsonIgnore
    @Override
    public void setActive(boolean active) {
        getTarget().setActive(active);
    }

    @JsonIgnore
    @Override
    public boolean isDeleted() {
        return getTarget().isDeleted();
    }

    @JsonIgnore
    @Override
    public void setDeleted(boolean deleted) {
        getTarget().setDeleted(deleted);
    }

    @Override
    public boolean isValid() {
        return getTarget().isValid();
    }

    @Override
    public void setValid(boolean valid) {
        getTarget().setValid(valid);
    }

    @Override
    @JsonView(JsonRecordDetailView.class)
    public List<? extends Field<?, ?>> getFields() {
        return target.getFields();
    }

    @Override
    public List<Field<?, ?>> getFields(String fieldNumber) {
        return target.getFields(fieldNumber);
    }

    @Override
    public Field<?, ?> getField(String fieldNumber, int repetition) {
        return target.getField(fieldNumber, repetition);
    }

    @Override
    public Optional<Field<?, ?>> getField(FieldId id) {
        return target.getField(id);
    }

    @Override
    public Optional<? extends Field<?, ?>> getSubfield(FieldId id) {
        return target.getSubfield(id);
    }

    @Override
    public Text getText() {
        return target.getText();
    }

    @Override
    public ValFieldGroup query(String q) {
        // A fresh filler over the viewable list is built on each call, so the query runs against
        // viewable fields, not against the raw detail returned by getDetail.
        return queryParser.parse(q, new FieldGroupFillerImpl(viewableFieldList));
    }

    /**
     *
     * @param fieldNumber kód pole
     * @return field or <code>null</code> if does not exist
     */
    public ViewableField getField(int fieldNumber, int repetition) {
        // The number becomes its decimal string, e.g. 245 gives "245" and 20 gives "20" with no
        // leading zeros; the first field with that code and repetition wins, and an empty result
        // becomes null.
        return viewableFieldList.getFirstField(By.codeAndRepetition(String.valueOf(fieldNumber), repetition)).orElse(null);
    }

    public List<ViewableField> getSubfields(int fieldNumber, final String code) {
        // Collects subfields with the code from every repetition of the field, e.g. the "a"
        // subfields of each 700 field.
        return viewableFieldList.getFields(By.code(String.valueOf(fieldNumber)), By.code(code));
    }

    public List<ViewableField> getFields(int fieldNumber) {
        // Returns every repetition of the field number, not just the first.
        return viewableFieldList.getFields(By.code(String.valueOf(fieldNumber)));
    }

    /**
     * Tries to retrieve first matching field with the given field number.
     * If no match, returns <code>null</code>.
     *
     * @param fieldNumber kód pole
     * @return field or <code>null</code> if does not exist
     * @deprecated use {@link #getField(int, int)}
     */
    @Deprecated
    public ViewableField getField(int fieldNumber) {
        // Repetition 0 is the first occurrence of the field.
        return getField(fieldNumber, 0);
    }

    /**
     * Tries to retrieve first matching subfield with the given inside of the given field.
     * If no match, returns <code>null</code>.
     *
     * @param fieldNumber    field number
     * @param subfieldCode  subfield code
     * @return subfield or <code>null</code> if does not exist
     * @deprecated use {@link #getSubfield(int, int, String, int)}
     */
    @Deprecated
    public ViewableField getSubfield(int fieldNumber, String subfieldCode) {
        // Takes the first match across all repetitions, so with two 650 fields the subfield of the
        // earlier one wins.
        return getSubfields(fieldNumber, subfieldCode).stream().findFirst().orElse(null);
    }

    /**
     * Tries to retrieve first matching subfield with the given inside of the given field.
     * If no match, returns <code>null</code>.
     *
     * @param fieldNumber    field number
     * @param fieldRep last part of field access, the field repetition number
     * @param subfieldCode  subfield code
     * @return subfield or <code>null</code> if does not exist
     * @deprecated use {@link #getSubfield(int, int, String, int)}
     */
    @Deprecated
    public ViewableField getSubfield(int fieldNumber, int fieldRep, String subfieldCode) {
        ViewableField field = getField(fieldNumber, fieldRep);
        // A missing field repetition yields null before any subfield is searched.
        if (field == null) {
            return null;
        }
        // Only the subfield code is compared, so the first subfield with that code in the chosen
        // repetition is returned, whatever its own repetition.
        return field.getFields().stream().filter(viewableField -> viewableField.getCode().equals(subfieldCode)).findFirst().orElse(null);
    }

    public ViewableField getSubfield(int fieldNumber, int fieldRepetition, String subfieldCode, int subfieldRepetition) {
        // Both levels filter by code and repetition, e.g. (700, 1, "a", 0) takes the first "a"
        // subfield of the second 700 field, or null if there is none.
        return viewableFieldList.getFields(
                By.codeAndRepetition(String.valueOf(fieldNumber), fieldRepetition),
                By.codeAndRepetition(subfieldCode, subfieldRepetition)
        ).stream().findFirst().orElse(null);
    }

}
