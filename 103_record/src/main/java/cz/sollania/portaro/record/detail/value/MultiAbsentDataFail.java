/*
 * Bundles several absent-data failures into one AbsentDataFail. The of factory joins the nested
 * fails' texts with a comma and a space, and it sets a fixed native node text. toSpec merges the
 * specs of every nested fail into one set. Equality and hashing depend only on the list of fails.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.spec.RecordSpecCollectors;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.With;

@With
public record MultiAbsentDataFail(
    @NonNull Text text,
    @NonNull Text nodeText,
    @NonNull List<? extends AbsentDataFail> fails
) implements AbsentDataFail {

  @NonNull
  public static MultiAbsentDataFail of(@NonNull List<? extends AbsentDataFail> fails) {
    // The raw Collection cast passes the fails themselves to MultiText.ofTexts as its texts. This
    // is what makes the joined message out of their individual texts.
    return new MultiAbsentDataFail(MultiText.ofTexts((Collection) fails)
            .withCommaSpaceDelimiter(),
        Texts.ofNative("Vícero problémů"),
        fails);
  }

  @Override
  @NonNull
  public RecordSpecSet toSpec() {
    // Each nested fail contributes its own spec, and the merging collector combines them into a
    // single RecordSpecSet.
    return fails.stream()
        .map(AbsentDataFail::toSpec)
        .collect(RecordSpecCollectors.mergingRecordSpecSets());
  }

  // equality is based on the nested fails only, texts are ignored
  @Override
  public boolean equals(Object o) {return this == o || (o instanceof MultiAbsentDataFail that && fails.equals(that.fails));}

  @Override
  public int hashCode() {
    return fails.hashCode();
  }

  @Override
  public String toString() {
    // Nested fails are separated by a bare comma, so two fails a and b print as Fails[a,b].
    return "Fails[" + StringUtil.listToString(fails, ",") + "]";
  }
}
