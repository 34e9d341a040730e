/*
 * Turns a MultilabeledPredefinedRecordValueCommand into a field payload linked to the command's
 * record. convert puts the joined labels, a localized text and the command's origin pair into a
 * StringFieldValue. It then pairs that value with recordLink through FieldPayload.of.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class MultilabeledPredefinedRecordValueCommandConverter implements TypedFieldValueConverter<MultilabeledPredefinedRecordValueCommand, FieldPayload<StringFieldValue>, StringFieldValue> {

  @Override
  @NonNull
  public FieldPayload<StringFieldValue> convert(@NonNull MultilabeledPredefinedRecordValueCommand command, @NonNull FieldType<?> fieldType, @NonNull RecordFieldId fieldId) {
    // The origin pair comes from the command here, whereas the missing-link converter derives it
    // from the field id.
    var valueHolder = StringFieldValue.of(
        getLabel(command),
        getText(command),
        Set.of(command.originId()));
    return FieldPayload.of(valueHolder, command.recordLink());
  }

  private String getLabel(@NonNull MultilabeledPredefinedRecordValueCommand command) {
    // getLabel is evaluated first in convert, so this exception stops an empty list before getText
    // and its empty branch run.
    if (command.fieldLabels().isEmpty()) {
      throw new IllegalStateException("Trying to set multilabeled predefined record value command but with no subfield labels");
    }
    // Empty values stay in the label. For example, "A", "" and "B" join to "A  B".
    return command.fieldLabels().stream()
        .map(FieldLabel::value)
        .collect(Collectors.joining(" "));
  }

  private Text getText(@NonNull MultilabeledPredefinedRecordValueCommand command) {
    if (command.fieldLabels().isEmpty()) {
      return Texts.ofEmpty();
    } else {
      // Empty values are filtered out before wrapping, so "A", "" and "B" become the native texts
      // A and B, joined by a space.
      List<Text> texts = command.fieldLabels().stream()
          .map(FieldLabel::value)
          .filter(StringUtil::hasLength)
          .map(Texts::ofNative)
          .toList();
      return MultiText.ofTexts(texts)
          .withSpaceDelimiter();
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
