/*
 * Presents a rich document to export views together with an exports map. Title, author, subtitle,
 * main authors and table-of-contents values are read through query() field expressions and the
 * detail's field lookups. Values that are not found fall back to the proxied document's name or to
 * null.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.document.RichDocumentProxy;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class ExportingRichDocument extends RichDocumentProxy implements ExportingDocument {

  public ExportingRichDocument(RichDocument target, Map<String, String> exports) {
    super(target, exports);
  }

  @Override
  public String getName() {
    // When 245.a matches any value, its purified group is printed as HTML without links; otherwise
    // the name comes from the proxied document.
    ValFieldGroup query = query("245.a");
    if (query.isAny()) {
      return RecordDetailHtmlWithoutLinksPrinter.printGroup(query.purify());
    } else {
      return super.getName();
    }
  }

  public String getAuthor() {
    // Returns the raw text of the 245.c query, without purifying or printing it.
    return query("245.c").getRaw();
  }

  public String getSubTitle() {
    // Unlike getName there is no fallback: the raw printer is applied to the purified 245.bnp
    // group whatever it holds.
    return RecordDetailRawPrinter.printGroup(query("245.bnp").purify());
  }

  @Override
  public @NonNull List<LabeledIdentified<UUID>> getMainAuthors() {
    // Queries 100.a, 110.a and 111.a together and keeps only subfields tied to a record. Each one
    // becomes a label holding that record's id and the subfield text; the cast widens each
    // LabeledId to the element type the list declares.
    return query("100.a,110.a,111.a").purify().getAll().stream()
        .filter(Fieldable::isOfRecord)
        .map(subfield -> (LabeledIdentified<UUID>) new LabeledId<UUID>(subfield.getRecordId(), subfield.getText()))
        .collect(Collectors.toList());
  }

  @Override
  public @Nullable String getTocContent() {
    // Checked first because the lookup below calls getDetail() again and would fail on null;
    // getTocUrl does the same.
    if (getDetail() == null) {
      return null;
    }
    // Takes the first field matched by the TOC_FIELD_TYPE_ID and TOC_VALUE_FIELD_TYPE_ID selectors
    // and returns its raw text, or null when nothing matches.
    return getDetail()
        .getFirstField(
            By.typeId(FieldType.TOC_FIELD_TYPE_ID),
            By.typeId(FieldType.TOC_VALUE_FIELD_TYPE_ID))
        .map(Field::getRaw)
        .orElse(null);
  }

  @Override
  public @Nullable String getTocUrl() {
    if (getDetail() == null) {
      return null;
    }
    // Same lookup as getTocContent, but the second selector is the TOC URL type.
    return getDetail()
        .getFirstField(
            By.typeId(FieldType.TOC_FIELD_TYPE_ID),
            By.typeId(FieldType.TOC_URL_FIELD_TYPE_ID))
        .map(Field::getRaw)
        .orElse(null);
  }
}
