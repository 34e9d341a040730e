/*
 * Describes one record as parsed from the search response, before the converter turns it into a
 * CpkRecord. Most components are marked @NonNull, while subTitle and titleStatement instead carry
 * the NullableNotBlank constraint.
 */
package cz.sollania.portaro.ext.cpk.json;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.cpk.model.CpkBibliographicLevel;

import java.util.List;

import lombok.NonNull;

public record RecordCpkResponse(
  @NonNull String id,
  @NonNull List<String> dedupIds,
  @NonNull String recordPage,
  @NonNull CpkBibliographicLevel bibliographicLevel,
  @NonNull String title,
  @NullableNotBlank String subTitle,
  @NonNull String shortTitle,
  @NullableNotBlank String titleStatement,
  @NonNull AuthorsCpkResponse authors,
  @NonNull List<String> isbns,
  @NonNull List<String> issns,
  @NonNull List<String> physicalDescriptions,
  @NonNull List<String> placesOfPublication,
  @NonNull List<String> publishers,
  @NonNull List<String> publicationDates,
  @NonNull List<String> urls,
  @NonNull List<@NonNull String> summary
) {
  /**
   * String constants spelling each component name, so other code can refer to fields by name; each
   * value must match its component exactly or lookups by name silently miss.
   */
  @SuppressWarnings("unused")
  public static final class Fields {
    public static final String id = "id";
    public static final String dedupIds = "dedupIds";
    public static final String recordPage = "recordPage";
    public static final String bibliographicLevel = "bibliographicLevel";
    public static final String title = "title";
    public static final String subTitle = "subTitle";
    public static final String shortTitle = "shortTitle";
    public static final String titleStatement = "titleStatement";
    public static final String authors = "authors";
    public static final String isbns = "isbns";
    public static final String issns = "issns";
    public static final String physicalDescriptions = "physicalDescriptions";
    public static final String placesOfPublication = "placesOfPublication";
    public static final String publishers = "publishers";
    public static final String publicationDates = "publicationDates";
    public static final String urls = "urls";
    public static final String summary = "summary";
  }
}
