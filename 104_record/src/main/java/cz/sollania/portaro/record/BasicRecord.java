/*
 * Represents a catalogue record that holds its fond, status flags and an optional field container
 * (the detail), and answers field lookups and queries against that detail. Each lookup first
 * checks whether the detail is missing. If it is, single-field lookups return null or an empty
 * Optional, list getters return null, and query returns an empty group. The record type is
 * "authority" or "document", decided only by the fond.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.json.JsonRecordDetailView;
import cz.sollania.portaro.record.query.FieldGroupFillerImpl;
import cz.sollania.portaro.record.query.MarqueryParser;
import cz.sollania.portaro.record.query.MultipleValFieldGroup;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.springframework.lang.Nullable;

@Getter
@Setter
public class BasicRecord extends BasicKindedIdRecordDescriptor implements Record {

  private boolean external;
  @JsonIgnore
  private FieldContainer<Field<?, ?>> detail;
  @NonNull
  private Fond fond;

  /**
   * The defaults make a new record inactive, not deleted and valid, with a status of NOT_DEFINED.
   */
  private RecordStatus status = RecordStatus.NOT_DEFINED;
  private boolean active = false;
  private boolean deleted = false;
  private boolean valid = true;

  /**
   * Lombok generates no getter for the parser, so it stays out of the record's public accessors.
   * Its setter is also skipped because the field is final.
   */
  @Getter(AccessLevel.NONE)
  private final MarqueryParser queryParser = new MarqueryParser();

  public BasicRecord(@NonNull UUID id, @Nullable Integer kindedId, @NonNull Fond fond) {
    this(id, kindedId, fond, null);
  }

  public BasicRecord(
      @NonNull UUID id,
      @Nullable Integer kindedId,
      @NonNull Fond fond,
      FieldContainer<Field<?, ?>> detail
  ) {
    super(id, kindedId);
    this.fond = fond;
    this.detail = detail;
  }

  @Override
  public String toString() {
    // The name is first passed through notNullString and then limited to 10 characters. A result
    // looks like "document <uuid> (<up to 10 chars>)".
    return String.format(
        "%s %s (%s)",
        getType(),
        getId(),
        StringUtil.limitChars(StringUtil.notNullString(getName()), 10, false)
    );
  }

  @Override
  public @NonNull String getType() {
    if (fond.isOfAuthority()) return "authority";
    return "document";
  }

  @Override
  public Field<?, ?> getField(String fieldNumber, int repetition) {
    if (getDetail() == null) return null;
    return getDetail().getFirstField(By.codeAndRepetition(fieldNumber, repetition)).orElse(null);
  }

  @Override
  public Optional<Field<?, ?>> getField(FieldId id) {
    if (getDetail() == null) return Optional.empty();
    return getDetail().getFirstField(By.marcId(id));
  }

  @Override
  public Optional<? extends Field<?, ?>> getSubfield(FieldId id) {
    if (getDetail() == null) return Optional.empty();
    // The match is two-level: first the parent field by the parent id, then the subfield with the
    // given id inside it.
    return getDetail().getFirstField(By.marcId(id.getParent()), By.marcId(id));
  }

  @Override
  public List<Field<?, ?>> getFields(String fieldNumber) {
    // This returns null rather than an empty list when there is no detail, so callers must check
    // for null.
    return getDetail() == null ? null : getDetail().getFields(By.code(fieldNumber));
  }

  @Override
  @JsonView(JsonRecordDetailView.class)
  public List<? extends Field<?, ?>> getFields() {
    return getDetail() == null ? null : getDetail().getFields();
  }

  @Override
  public ValFieldGroup query(String q) {
    // The parser works on a flattened view of the detail, which is rebuilt on every call.
    return getDetail() == null
        ? MultipleValFieldGroup.empty()
        : queryParser.parse(q, FieldGroupFillerImpl.ofFlattedDetail(getDetail()));
  }

}
