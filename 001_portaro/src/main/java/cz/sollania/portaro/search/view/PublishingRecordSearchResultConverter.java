/*
 * Turns a list of search result items into records ready for export views. convert first loads
 * records through idsToRecordsConverter. It then passes each record through a per-record converter
 * that wraps rich documents, rich authorities and authorities with generated exports, and returns
 * other records unchanged. The export types, locale, department and extra model are fixed at
 * construction and reused for every record.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordExportsGenerator;
import cz.sollania.portaro.record.RecordExportsGeneratorFactory;
import cz.sollania.portaro.record.authority.Authority;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

@AllArgsConstructor
public class PublishingRecordSearchResultConverter<E> implements Converter<List<E>, List<? extends Record>> {

  @NonNull
  private final Converter<List<E>, List<? extends Record>> idsToRecordsConverter;

  @NonNull
  private final Converter<Record, Record> singleRecordConverter;

  /**
   * Builds the per-record converter from the export settings, so callers supply settings rather
   * than a ready converter.
   */
  public PublishingRecordSearchResultConverter(
    @NonNull List<String> exportTypes,
    @NonNull Locale locale,
    @NonNull Department exemplarsRootDepartment,
    @Nullable Map<String, Object> additionalModel,
    @NonNull Converter<List<E>, List<? extends Record>> idsToRecordsConverter,
    @NonNull RecordExportsGeneratorFactory recordExportsGeneratorFactory
  ) {
    this.idsToRecordsConverter = idsToRecordsConverter;
    this.singleRecordConverter = new SingleRecordConverter(
      exportTypes, locale, exemplarsRootDepartment, additionalModel, recordExportsGeneratorFactory
    );
  }

  @Override
  public List<? extends Record> convert(@NonNull List<E> source) {
    List<? extends Record> documents = idsToRecordsConverter.convert(source);
    // Each loaded record is handed to singleRecordConverter through ListUtil.convert.
    return ListUtil.convert(documents, singleRecordConverter);
  }

  @AllArgsConstructor
  private static class SingleRecordConverter implements Converter<Record, Record> {

    @NonNull
    private final List<String> exportTypes;

    @NonNull
    private final Locale locale;

    @NonNull
    private final Department exemplarsRootDepartment;

    /**
     * May be null; it is passed unchanged to the generator factory.
     */
    @Nullable
    private final Map<String, Object> additionalRecordParagraphModel;

    @NonNull
    private final RecordExportsGeneratorFactory recordExportsGeneratorFactory;

    @Override
    public Record convert(@NonNull Record record) {
      // A generator is requested from the factory for every record, with the same four settings
      // each time.
      RecordExportsGenerator exportsGenerator = recordExportsGeneratorFactory.getGeneratorFor(exportTypes, exemplarsRootDepartment, additionalRecordParagraphModel, locale);
      // Order matters: RichDocument is tested first and RichAuthority before Authority, so a
      // record matching several types gets the wrapper of the earliest matching branch.
      if (record instanceof RichDocument) {
        return new ExportingRichDocument((RichDocument) record, exportsGenerator.generate(record));
      } else if (record instanceof RichAuthority) {
        return new ExportingRichAuthority((RichAuthority) record, exportsGenerator.generate(record));
      } else if (record instanceof Authority) {
        return new ExportingAuthority((Authority) record, exportsGenerator.generate(record));
      } else {
        // generate is not called for other record types, though the generator was already created
        // above.
        return record;
      }
    }

  }

}
