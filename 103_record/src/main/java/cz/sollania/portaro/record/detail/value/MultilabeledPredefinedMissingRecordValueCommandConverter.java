/*
 * Turns a MultilabeledPredefinedMissingRecordValueCommand into a field payload marked as a missing
 * link. convert builds a StringFieldValue from a plain label string, a localized text and the
 * record-fond pair taken from the field id. It then wraps that value with
 * FieldPayload.ofMissingLink.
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

import org.springframework.util.Assert;

@NoArgsConstructor
public class MultilabeledPredefinedMissingRecordValueCommandConverter implements TypedFieldValueConverter<MultilabeledPredefinedMissingRecordValueCommand, FieldPayload<StringFieldValue>, StringFieldValue> {

  @Override
  @NonNull
  public FieldPayload<StringFieldValue> convert(@NonNull MultilabeledPredefinedMissingRecordValueCommand command, @NonNull FieldType<?> fieldType, @NonNull RecordFieldId fieldId) {
    // Java evaluates the arguments left to right, so getLabel runs first. Its assertion therefore
    // rejects an empty label list before getText is called.
    var valueHolder = StringFieldValue.of(
        getLabel(command),
        getText(command),
        Set.of(fieldId.recordIdFondPair()));
    return FieldPayload.ofMissingLink(valueHolder);
  }

  private String getLabel(@NonNull MultilabeledPredefinedMissingRecordValueCommand command) {
    // Assert.state throws IllegalStateException on an empty list. As a result, getText's empty
    // branch is never reached through convert.
    Assert.state(!command.subfieldLabels().isEmpty(), "Trying to set multilabeled predefined missing record value command but with no subfield labels");
    // Empty values are kept in the label. For example, values "Smith", "" and "John" give "Smith
    // John" with a double space.
    return command.subfieldLabels().stream().map(FieldLabel::value).collect(Collectors.joining(" "));
  }

  private Text getText(@NonNull MultilabeledPredefinedMissingRecordValueCommand command) {
    if (command.subfieldLabels().isEmpty()) {
      return Texts.ofEmpty();
    } else {
      // Unlike the label, the text drops empty values, so the same example yields only the texts
      // Smith and John, joined by a single space.
      List<Text> texts = command.subfieldLabels().stream()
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
