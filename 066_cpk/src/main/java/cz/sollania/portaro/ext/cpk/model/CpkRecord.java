/*
 * Model form of one search record, built by the converter from RecordCpkResponse. Most components
 * are passed through unchanged, cpkRecordPageUrl is the base URL joined with the response's record
 * page, and the three author lists are flattened from the nested response structure.
 */
package cz.sollania.portaro.ext.cpk.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.util.List;

import lombok.NonNull;

public record CpkRecord(
  @NonNull String id,
  @NonNull List<String> dedupIds,
  @NonNull String cpkRecordPageUrl,
  @NonNull CpkBibliographicLevel bibliographicLevel,
  @NonNull String title,
  @NullableNotBlank String subTitle,
  @NonNull String shortTitle,
  @NullableNotBlank String titleStatement,
  @NonNull List<CpkAuthor> primaryAuthors,
  @NonNull List<CpkAuthor> secondaryAuthors,
  @NonNull List<CpkAuthor> corporateAuthors,
  @NonNull List<String> isbns,
  @NonNull List<String> issns,
  @NonNull List<String> physicalDescriptions,
  @NonNull List<String> publicationPlaces,
  @NonNull List<String> publishers,
  @NonNull List<String> publicationDates,
  @NonNull List<String> urls,
  @NonNull List<@NonNull String> summary
) {
  /**
   * Name constants for each component; they differ from the response's constants in
   * cpkRecordPageUrl, the author lists and publicationPlaces.
   */
  @SuppressWarnings("unused")
  public static final class Fields {
    public static final String id = "id";
    public static final String dedupIds = "dedupIds";
    public static final String cpkRecordPageUrl = "cpkRecordPageUrl";
    public static final String bibliographicLevel = "bibliographicLevel";
    public static final String title = "title";
    public static final String subTitle = "subTitle";
    public static final String shortTitle = "shortTitle";
    public static final String titleStatement = "titleStatement";
    public static final String primaryAuthors = "primaryAuthors";
    public static final String secondaryAuthors = "secondaryAuthors";
    public static final String corporateAuthors = "corporateAuthors";
    public static final String isbns = "isbns";
    public static final String issns = "issns";
    public static final String physicalDescriptions = "physicalDescriptions";
    public static final String publicationPlaces = "publicationPlaces";
    public static final String publishers = "publishers";
    public static final String publicationDates = "publicationDates";
    public static final String urls = "urls";
    public static final String summary = "summary";
  }
}
