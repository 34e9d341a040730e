/*
 * Creates a search result converter per call by pairing the shared id-to-record converter and
 * exports generator factory with the caller's department, locale, export types and model. Each
 * call returns a new PublishingRecordSearchResultConverter.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordExportsGeneratorFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class ResultConverterFactory<E> {

  @NonNull
  private final Converter<List<E>, List<? extends Record>> idsToRecordsConverter;

  @NonNull
  private final RecordExportsGeneratorFactory recordExportsGeneratorFactory;

  public Converter<List<E>, List<? extends Record>> getResultConverter(Department currentDepartment, Locale locale, List<String> exports, Map<String, Object> additionalModel) {
    // currentDepartment becomes the exemplars root department handed to the exports generator.
    return new PublishingRecordSearchResultConverter<>(
      exports,
      locale,
      currentDepartment,
      additionalModel,
      idsToRecordsConverter,
      recordExportsGeneratorFactory
    );
  }

}
