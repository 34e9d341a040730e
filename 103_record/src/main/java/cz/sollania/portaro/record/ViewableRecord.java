/*
 * Wraps a Record for display and JSON output, adding its status, allowed status transitions, extra
 * properties, exports, a container of viewable fields and detail table rows. Identity, name, fond
 * and state flags are read through from the wrapped record, which is itself kept out of JSON. The
 * props are flattened into the JSON object as top-level keys. Field lookups come in two families:
 * deprecated ones that take numeric field numbers and turn them into codes depending on whether
 * the fond is an authority fond, and new-format ones that take codes directly. Most lookups search
 * the viewable field container, but getFields(String) and getField(String, int) read the wrapped
 * record instead.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.html.TableRow;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.SimpleViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.record.query.FieldGroupFillerImpl;
import cz.sollania.portaro.record.query.MarqueryParser;
import cz.sollania.portaro.record.query.ValFieldGroup;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public class ViewableRecord implements RecordDescriptor {

    /**
     * One shared immutable empty list for records that offer no status transitions.
     */
    public static final List<RecordStatusTransitionResponse> NO_RECORD_STATUS_TRANSITIONS = List.of();

    /**
     * Held per instance and has no generated getter; only query() uses it.
     */
    @NonNull
    @Getter(AccessLevel.NONE)
    private final MarqueryParser queryParser = new MarqueryParser();

    @JsonIgnore
    @NonNull
    @Getter(AccessLevel.PROTECTED)
    private final Record target;

    @NonNull
    private final RecordStatusResponse status;

    @NonNull
    private final List<RecordStatusTransitionResponse> recordStatusTransitions;

    @NonNull
    private final ObjectProperties props;

    @NonNull
    private final Map<String, String> exports;

    /**
     * Taken from the target when the explicit constructor runs, rather than read from it on each
     * call.
     */
    @Nullable
    private final Integer directoryId;

    @Nullable
    private final IDdFile cover;

    /**
     * The source of every deprecated and new-format field lookup and of query(). It is kept out of
     * JSON, while getFields() exposes its fields.
     */
    @JsonIgnore
    @NonNull
    private final ViewableFieldContainer viewableFieldList;

    @NonNull
    private final List<TableRow> detailTableRows;

    /**
     * Carried through as given; ofDeletedRecord sets it to false.
     */
    private final boolean withForeignOccurrences;

    @NonNull
    @Getter(AccessLevel.NONE)
    private final Boolean forbidden;

    public ViewableRecord(@NonNull Record target,
                          @NonNull RecordStatusResponse status,
                          @NonNull List<RecordStatusTransitionResponse> recordStatusTransitions,
                          @NonNull Map<String, String> exports,
                          @NonNull ObjectProperties props,
                          @NonNull ViewableFieldContainer viewableFieldList,
                          @NonNull List<TableRow> detailTableRows,
                          boolean withForeignOccurrences,
                          @NonNull Boolean forbidden) {
        this.target = target;
        this.status = status;
        this.recordStatusTransitions = recordStatusTransitions;
        this.props = props;
        this.exports = exports;
        this.directoryId = target.getDirectoryId();
        this.cover = target.getCover();
        this.viewableFieldList = viewableFieldList;
        this.detailTableRows = detailTableRows;
        this.withForeignOccurrences = withForeignOccurrences;
        this.forbidden = forbidden;
    }

    public static ViewableRecord ofDeletedRecord(@NonNull Record target,
                                                 @NonNull RecordStatusResponse status,
                                                 List<RecordStatusTransitionResponse> recordStatusTransitions) {
        return new ViewableRecord(
                target,
                status,
                recordStatusTransitions,
                Map.of(),
                ObjectProperties.empty(),
                SimpleViewableFieldContainer.emptyUnmodifiable(),
                List.of(),
                false,
                true
        );
    }

    @Override
    public UUID getId() {
        return target.getId();
    }

    public Text getText() {
        return target.getText();
    }

    public String getName() {
        return target.getName();
    }

    public @NonNull String getType() {
        return target.getType();
    }

    /**
     * Jackson writes each entry of this map as a property of the record's own JSON object, not
     * under a props key.
     */
    @JsonAnyGetter
    public Map<String, ?> getProps() {
        return this.props.toMap();
    }

    public @NonNull Fond getFond() {
        return target.getFond();
    }

    public boolean isExternal() {
        return this.getTarget().isExternal();
    }

    public boolean isActive() {
        return this.getTarget().isActive();
    }

    public boolean isDeleted() {
        return this.getTarget().isDeleted();
    }

    public boolean isValid() {
        return this.getTarget().isValid();
    }

    public boolean isForbidden() {
        return this.forbidden;
    }

    public List<? extends ViewableField> getFields() {
        return viewableFieldList.getFields();
    }

    /**
     * Converts a legacy field number to the prefixed code, passing the authority-fond test as a
     * supplier, and then reads the wrapped record's fields rather than the viewable container.
     */
    public List<Field<?>> getFields(String fieldNumber) {
        String fieldCode = FieldHelper.convertLegacyCodeToNewPrefixedCode(fieldNumber,
                () -> FondTypeResolver.isAuthorityFond(this.getFond()));
        return target.getFields(fieldCode);
    }

    /**
     * Returns null both when the record has no detail and when no field matches the code and
     * repetition.
     */
    public Field<?> getField(String fieldNumber, int repetition) {
        if (target.getDetail() == null) {
            return null;
        } else {
            String fieldCode = FieldHelper.convertLegacyCodeToNewPrefixedCode(fieldNumber,
                    () -> FondTypeResolver.isAuthorityFond(this.getFond()));
            return target.getDetail()
                    .getFirstField(By.codeAndRepetition(fieldCode, repetition))
                    .orElse(null);
        }
    }
    
    /**
     * Each call builds a new filler over the viewable field container, so query results come from
     * the displayed fields and not from the raw record fields.
     */
    public ValFieldGroup query(String q) {
        return queryParser.parse(q, new FieldGroupFillerImpl(viewableFieldList));
    }

    @Deprecated
    public ViewableField getField(int fieldNumber, int repetition) {

        // Example: fieldNumber 245 becomes the string "245", and recordField picks the code form
        // from whether the fond is an authority fond. The first field with that code at the given
        // repetition is returned, or null if none matches.
        FieldTypeId fieldTypeId = getFieldTypeId(fieldNumber);

        return viewableFieldList
                .getFirstField(By.codeAndRepetition(fieldTypeId.getCode(), repetition))
                .orElse(null);
    }

    @Deprecated
    public List<? extends ViewableField> getSubfields(int fieldNumber, final String code) {

        // The path is parent field code, then subfield code, with no repetition, so subfields from
        // every repetition of the field are returned.
        FieldTypeId fieldTypeId = getFieldTypeId(fieldNumber).sub(code);

        return viewableFieldList
                .getFields(
                        By.code(fieldTypeId.existingParent().getCode()),
                        By.code(fieldTypeId.getCode()));
    }

    @Deprecated
    public List<? extends ViewableField> getFields(int fieldNumber) {

        FieldTypeId fieldTypeId = getFieldTypeId(fieldNumber);

        return viewableFieldList.getFields(By.code(fieldTypeId.getCode()));
    }

    @Deprecated
    public ViewableField getField(int fieldNumber) {
        // Repetition 0 is the field's first occurrence.
        return getField(fieldNumber, 0);
    }

    @Deprecated
    public ViewableField getSubfield(int fieldNumber, String subfieldCode) {
        // Takes the first subfield found across all repetitions of the field, or null.
        return getSubfields(fieldNumber, subfieldCode).stream().findFirst().orElse(null);
    }

    @Deprecated
    public ViewableField getSubfield(int fieldNumber, int fieldRep, String subfieldCode) {
        ViewableField field = getField(fieldNumber, fieldRep);
        if (field == null) {
            return null;
        }
        // Only the direct subfields of the one field found are scanned, matched by exact code
        // equality.
        return field.streamFields()
                .filter(viewableField -> viewableField.getCode().equals(subfieldCode))
                .findFirst()
                .orElse(null);
    }

    @Deprecated
    public ViewableField getSubfield(
            int fieldNumber,
            int fieldRepetition,
            String subfieldCode,
            int subfieldRepetition
    ) {

        // Unlike getSubfields, subfieldCode is used as given here, not passed through
        // FieldTypeId.sub.
        FieldTypeId fieldTypeId = getFieldTypeId(fieldNumber);

        return viewableFieldList
                .getFields(
                        By.codeAndRepetition(fieldTypeId.getCode(), fieldRepetition),
                        By.codeAndRepetition(subfieldCode, subfieldRepetition)
                )
                .stream()
                .findFirst()
                .orElse(null);
    }

    private @NonNull FieldTypeId getFieldTypeId(int fieldNumber) {
        // Asks the fond on each call whether it is an authority fond, because that decides which
        // code form the number maps to.
        return FieldTypeId.recordField(FondTypeResolver.isAuthorityFond(getFond()), String.valueOf(fieldNumber));
    }

    /**
     * Takes codes as stored, with no legacy conversion, and returns null when nothing matches.
     */
    public ViewableField getNewFormatField(String fieldCode, int fieldIndex) {
        return viewableFieldList
                .getFirstField(By.codeAndRepetition(fieldCode, fieldIndex))
                .orElse(null);
    }

    public List<? extends ViewableField> getNewFormatFields(String fieldCode) {
        return viewableFieldList
                .getFields(By.code(fieldCode));
    }

    public ViewableField getNewFormatSubfield(String fieldCode, int fieldIndex, String subfieldCode, int subfieldIndex) {
        return viewableFieldList
                .getFields(
                        By.codeAndRepetition(fieldCode, fieldIndex),
                        By.codeAndRepetition(subfieldCode, subfieldIndex)
                )
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches every repetition of both the field and the subfield.
     */
    public List<? extends ViewableField> getNewFormatSubfields(String fieldCode, String subfieldCode) {
        return viewableFieldList
                .getFields(By.code(fieldCode), By.code(subfieldCode));
    }

    public List<? extends ViewableField> getNewFormatFieldsByTypeId(String fieldTypeId) {

        FieldTypeId typeId = FieldTypeId.parse(fieldTypeId);

        // Each level looks only at the first repetition, index 0. Level 1 is a field, and level 2
        // is a subfield under its existing parent; any other level throws IllegalStateException.
        if (typeId.getLevel() == 1) {
            return viewableFieldList
                    .getFields(By.codeAndRepetition(typeId.getCode(), 0));
        } else if (typeId.getLevel() == 2) {
            return viewableFieldList
                    .getFields(
                            By.codeAndRepetition(typeId.existingParent().getCode(), 0),
                            By.codeAndRepetition(typeId.getCode(), 0)
                    );
        } else {
            throw new IllegalStateException("Unexpected field type id: " + typeId);
        }
    }

    public Optional<? extends ViewableField> findNewFormatFieldByTypeId(String fieldTypeId) {
        List<? extends ViewableField> fields = getNewFormatFieldsByTypeId(fieldTypeId);
        // Wraps the lookup in an Optional through DataUtils.requireMaxOne, passing the field's
        // type name and the id along with the list.
        return DataUtils.requireMaxOne(fields, ViewableField.class.getSimpleName(), fieldTypeId);
    }

}
