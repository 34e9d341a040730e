/*
 * Turns a parsed search response into the model CpkSearchResult. convert first checks the status,
 * then maps each record through mapRecord, which joins the record page onto the caller's base URL
 * and flattens the three author groups through mapRecordAuthors and getAuthorRoles. Both author
 * helpers accept an empty list or a single element and throw IllegalStateException on more, which
 * aborts the whole conversion.
 */
package cz.sollania.portaro.ext.cpk.json;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.ext.cpk.model.CpkAuthor;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.cpk.model.CpkSearchResult;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.springframework.util.Assert;

public class SearchCpkResponseToResultConverter {

  @NonNull
  public CpkSearchResult convert(@NonNull SearchCpkResponse searchResponse, @NonNull String cpkBaseUrl) {
    // Assert.state throws IllegalStateException, so a non-OK status fails before any record is
    // read.
    Assert.state(searchResponse.status() == StatusCpkResponse.OK, "CPK search has not OK status, but %s".formatted(searchResponse.status()));

    return new CpkSearchResult(
      searchResponse.resultCount(),
      ListUtil.convert(
        ListUtil.notNullList(searchResponse.records()),
        recordResponse -> mapRecord(recordResponse, cpkBaseUrl)
      )
    );
  }

  @NonNull
  private CpkRecord mapRecord(RecordCpkResponse recordResponse, @NonNull String cpkBaseUrl) {
    return new CpkRecord(
      recordResponse.id(),
      recordResponse.dedupIds(),
      cpkBaseUrl + recordResponse.recordPage(),
      recordResponse.bibliographicLevel(),
      recordResponse.title(),
      recordResponse.subTitle(),
      recordResponse.shortTitle(),
      recordResponse.titleStatement(),
      mapRecordAuthors(recordResponse.authors().primary()),
      mapRecordAuthors(recordResponse.authors().secondary()),
      mapRecordAuthors(recordResponse.authors().corporate()),
      recordResponse.isbns(),
      recordResponse.issns(),
      recordResponse.physicalDescriptions(),
      recordResponse.placesOfPublication(),
      recordResponse.publishers(),
      recordResponse.publicationDates(),
      recordResponse.urls(),
      recordResponse.summary()
    );
  }

  private List<CpkAuthor> mapRecordAuthors(@NonNull List<Map<String, List<AuthorRoleCpkResponse>>> authorsMapsResponse) {
    // An empty group yields an empty list instead of failing the single-element check below.
    if (authorsMapsResponse.isEmpty()) {
      return List.of();
    }

    // Two or more maps in one group are treated as malformed, failing the whole search conversion,
    // not just this record.
    Assert.state(
      authorsMapsResponse.size() == 1,
      "Expected max 1 item in CPK authors response, but there are %s".formatted(authorsMapsResponse.size())
    );

    Map<String, List<AuthorRoleCpkResponse>> authorsMapResponse = authorsMapsResponse.getFirst();
    // Each map entry becomes one author with the key as name and the roles as ids; author order
    // follows the map's iteration order.
    return authorsMapResponse
      .entrySet()
      .stream()
      .map(authorEntry -> {
        List<String> ids = getAuthorRoles(authorEntry.getValue());
        return new CpkAuthor(authorEntry.getKey(), ids);
      })
      .toList();
  }

  @NonNull
  private List<String> getAuthorRoles(List<AuthorRoleCpkResponse> authorRolesResponse) {
    if (authorRolesResponse.isEmpty()) {
      return List.of();
    }

    Assert.state(
      authorRolesResponse.size() == 1,
      "Expected max 1 item in CPK author roles response, but there are %s".formatted(authorRolesResponse.size())
    );

    // Returns the single role entry's id list without copying; several role entries fail just like
    // the map check above.
    return authorRolesResponse.getFirst().id();
  }
}
