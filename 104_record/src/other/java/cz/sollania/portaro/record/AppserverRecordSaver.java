/*
 * Saves a record by posting an XML body to the app server's record path and mapping the XML reply.
 * The body holds at most one operation tag, chosen by priority, then a department tag, then the
 * record converted to MARC XML. A source-record save returns the authority reloaded by the id in
 * the reply. Any other save writes the returned kinded id, and on creation the directory id, back
 * onto the request's own record and returns it. In both branches the configured caches are evicted
 * by record id before the returned id is checked against the sent one.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.oxm.AppserverTag;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.authority.Authority;
import cz.sollania.portaro.record.detail.appservermarc.StringBuilderDetailToMarcXmlConverter;
import cz.sollania.portaro.record.detail.convert.DetailToMarcXmlConverter;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.util.Assert;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"mappingAppserver", "authorityLoader",
    "cacheDeletablesByRecordId"})})
@Slf4j
@SuppressWarnings("UnhandledException")
public class AppserverRecordSaver implements RecordSaver {
  public static final String PATH = "/zaznam";
  // The order is the priority. Only the first id in this list that is also in the request is sent;
  // the others are dropped.
  public static final List<Integer> RECORD_OPERATION_PRIORITIES = List.of(
      15, // 15 - zaloz novy               - pro novy zaznam s id 0
      26, // 26 - semantika: precist, zkontrolovat a zapsat
      4, // 4 - persistent: zapis

      12, // 12 - zauctovani
      13, // 13 - zavratka
      14, // 14 - zapracovani / vyskladneni
      28, // 28 - semantika: pouze zkontrolovat

      16, // 16 - zkontroluj/nacti - pokud je pro existujici zaznam
      2 // 2 - pouze cteni
  );
  // These operations are removed from the request whenever the record being saved is inactive.
  public static final Set<Integer> DRAFT_EXCLUDED_OPERATIONS = Set.of(
      16, 2, 4, 12, 13, 14, 28
  );

  @NonNull
  private final MappingAppserverService mappingAppserver;
  // Lombok's constructor skips this field because it is final and already initialised, so the
  // converter is fixed rather than injected.
  @NonNull
  private final DetailToMarcXmlConverter detailToMarcXmlConverter = new StringBuilderDetailToMarcXmlConverter();
  @NonNull
  private final ByIdLoadable<Authority, UUID> authorityLoader;
  @NonNull
  private final List<CacheDeletableById> cacheDeletablesByRecordId;

  @Override
  public Record save(RecordSaveRequest req) {
    XmlAppserverRequest request = XmlAppserverRequest.byPost(PATH).withHeadlessBody(generateXml(req));
    if (req.forSourceRecord()) {
      SourceRecordSaveAppserverResponse response = mappingAppserver.call(request, new SourceRecordResponseHandler());

      // Eviction runs before the id check, so stale cache entries are dropped even when the
      // assertion then fails.
      clearCaches(req);

      // Assert.state throws IllegalStateException when the returned document id differs from the
      // sent record id.
      Assert.state(req.record().getId().equals(response.sourceDocumentId()),
          "Source document record uuid sent to AS and received uuid does not match: sent=%s received=%s"
              .formatted(req.record().getId(), response.sourceDocumentId()));

      // The saved record is not returned here; the authority is loaded fresh by the id from the
      // reply.
      return authorityLoader.getById(response.sourceAuthorityId());
    } else {
      RecordSaveAppserverResponse response = mappingAppserver.call(request, new ResponseHandler());

      clearCaches(req);

      Assert.state(req.record().getId().equals(response.recordId()),
          "Record uuid sent to AS and received uuid does not match: sent=%s received=%s"
              .formatted(req.record().getId(), response.recordId()));

      // On creation the body carried no kinded id (see generateXml), so this is where the
      // server-assigned one reaches the record.
      req.record().setKindedId(response.recordKindedId());
      // The directory id is applied only when creating a RichRecord; other record types just get
      // the kinded id.
      if (req.creation() && req.record() instanceof RichRecord record) {
        record.setDirectoryId(response.directoryId());
      }
      return req.record();
    }
  }

  private void clearCaches(RecordSaveRequest req) {
    for (CacheDeletableById cacheDeletableById : cacheDeletablesByRecordId) {
      cacheDeletableById.deleteFromCacheById(req.record().getId());
    }
  }

  private String generateXml(RecordSaveRequest req) {
    // Fragments are joined through AppserverTag's string form. The loop below runs at most once
    // because the filter yields zero or one id.
    String s = "";

    for (Integer recordOperationTypeId : filterRecordOperationIds(req)) {
      s += new AppserverTag("vykon", recordOperationTypeId);
    }
    s += new AppserverTag("pujcovna", req.department());
    s += detailToMarcXmlConverter.convert(
        req.record() instanceof Authority,
        req.record().getDetail(),
        req.record().getFond(),
        req.creation() ? null : req.record().getKindedId(),
        req.record().getId(),
        req.record().isActive(),
        req.record().getStatus(),
        req.sourceRecordAuthorityFond());

    return s;
  }

  private Set<Integer> filterRecordOperationIds(@NonNull RecordSaveRequest req) {
    Set<Integer> recordOperationTypeIds = new HashSet<>(req.recordOperationTypeIds());

    // pokud se jedna o zaznam, ktery nebude aktivni, operace z DRAFT_EXCLUDED_OPERATIONS ho nesmi ulozit jako aktivni
    if (!req.record().isActive()) {
      recordOperationTypeIds.removeAll(DRAFT_EXCLUDED_OPERATIONS);
    }

    // Example: an active record requesting {4, 26, 2} sends {26}, because 26 comes before 4 and 2
    // in the priority list. An inactive record requesting {4, 2} has both removed, yields an empty
    // set, and no operation tag is written.
    return RECORD_OPERATION_PRIORITIES.stream()
        .filter(recordOperationTypeIds::contains)
        .findFirst()
        .map(Set::of)
        .orElse(Set.of());
  }

  @RequiredArgsConstructor
  private static class ResponseHandler implements AppserverResponseHandler<RecordSaveAppserverResponse> {
    @NonNull
    private final StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;
    @NonNull
    private final StringToIntegerConverter stringToIntegerConverter = StringToIntegerConverter.strict();

    @Override
    public RecordSaveAppserverResponse mapResponse(Document xml) {
      Element recordElement = xml.getRootElement().getChild("record");
      @NonNull UUID recordId = stringToUuidConverter.convert(recordElement.getChildTextTrim("record_id"));
      // The reply's ID and FULLTEXT_SKUPINA elements become the kinded id and directory id; FOND
      // is parsed as well.
      Integer recordKindedId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("ID"));
      Integer fondId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("FOND"));
      Integer directoryId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("FULLTEXT_SKUPINA"));
      return new RecordSaveAppserverResponse(recordId, recordKindedId, fondId, directoryId);
    }
  }

  @RequiredArgsConstructor
  private static class SourceRecordResponseHandler implements
      AppserverResponseHandler<SourceRecordSaveAppserverResponse> {
    @NonNull
    private final StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;
    @NonNull
    private final StringToIntegerConverter stringToIntegerConverter = StringToIntegerConverter.strict();

    @Override
    public SourceRecordSaveAppserverResponse mapResponse(Document xml) {
      Element recordElement = xml.getRootElement().getChild("record");

      // The reply carries ids for both the authority and the document. save uses the document id
      // for the check and the authority id for loading.
      @NonNull UUID sourceAuthorityId = stringToUuidConverter.convert(recordElement.getChildTextTrim("aut_record_id"));
      @NonNull UUID sourceDocumentId = stringToUuidConverter.convert(recordElement.getChildTextTrim("doc_record_id"));

      @NonNull Integer sourceAuthorityKindedId = stringToIntegerConverter.convert(
          recordElement.getChildTextTrim("ID"));
      @NonNull Integer sourceAuthorityFondId = stringToIntegerConverter.convert(recordElement.getChildTextTrim(
          "AUTH_FOND"));
      @NonNull Integer sourceDocumentKindedId = stringToIntegerConverter.convert(recordElement.getChildTextTrim(
          "DOC_ID"));
      @NonNull Integer sourceDocumentFondId = stringToIntegerConverter.convert(recordElement.getChildTextTrim(
          "DOC_FOND"));

      return new SourceRecordSaveAppserverResponse(
          sourceAuthorityId, sourceDocumentId,
          sourceAuthorityKindedId,
          sourceAuthorityFondId,
          sourceDocumentKindedId,
          sourceDocumentFondId
      );
    }
  }
}
