/*
 * Saves records by posting an XML body to the appserver at PATH and mapping its XML reply. The
 * body carries at most one operation tag chosen from the command's unsaved modifications, a
 * department tag and the record converted to MARC XML. Source-record saves and ordinary saves use
 * different response handlers and return different things: the former returns the authority loaded
 * by the returned id, the latter updates the command's record in place from the reply and a
 * reloaded entity. In both cases the caches for the record and its dependent records are evicted
 * right after the call, before the returned ids are checked.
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
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitSorting;
import cz.sollania.portaro.record.detail.convert.DetailToMarcXmlConverter;
import cz.sollania.portaro.record.edit.RecordEditationEvent;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class AppserverRecordSaver implements RecordSaver {

    public static final String PATH = "/zaznam";

    /**
     * Ranks modification types for filterRecordOperationIds: the type listed earliest wins, so a
     * publication outranks draft creation, which outranks status, fond and field changes.
     */
    public static final List<RecordEditationEvent.Type> MODIFICATION_TYPES_PRIORITIES = List.of(
            RecordEditationEvent.Type.RECORD_PUBLICATION,
            RecordEditationEvent.Type.RECORD_DRAFT_CREATION,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_FINISHED_CATALOGING,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_UNFINISHED_CATALOGING,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_CASLIN_SENT,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_CASLIN_ACCEPTED,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_OTHER,
            RecordEditationEvent.Type.RECORD_FOND_CHANGE,
            RecordEditationEvent.Type.FIELD_VALUE_EDITATION,
            RecordEditationEvent.Type.FIELD_VALUE_SETTING,
            RecordEditationEvent.Type.FIELD_VALUE_DELETION,
            RecordEditationEvent.Type.FIELD_MOVEMENT,
            RecordEditationEvent.Type.FIELD_CREATION,
            RecordEditationEvent.Type.FIELD_REMOVAL
    );

    /**
     * Types dropped when the saved record is inactive, leaving publication, draft creation and any
     * type not listed here as the only candidates for a draft.
     */
    public static final Set<RecordEditationEvent.Type> DRAFT_IGNORED_MODIFICATION_TYPES = Set.of(
            RecordEditationEvent.Type.RECORD_FOND_CHANGE,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_FINISHED_CATALOGING,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_UNFINISHED_CATALOGING,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_CASLIN_SENT,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_CASLIN_ACCEPTED,
            RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_OTHER,
            RecordEditationEvent.Type.FIELD_VALUE_EDITATION,
            RecordEditationEvent.Type.FIELD_VALUE_SETTING,
            RecordEditationEvent.Type.FIELD_VALUE_DELETION,
            RecordEditationEvent.Type.FIELD_CREATION,
            RecordEditationEvent.Type.FIELD_REMOVAL,
            RecordEditationEvent.Type.FIELD_MOVEMENT
    );

    @NonNull
    private final MappingAppserverService mappingAppserver;
    @NonNull
    private final DetailToMarcXmlConverter detailToMarcXmlConverter;
    @NonNull
    private final ByIdLoadable<Record, UUID> authorityLoader;
    @NonNull
    private final List<CacheDeletableById> cacheDeletablesByRecordId;
    @NonNull
    private final IdAndIdsLoadable<RecordEntity, UUID> recordEntityLoader;
    @NonNull
    private final DependentRecordFieldDbProcInvalidator dbProcInvalidator;

    @Override
    public Record save(RecordSaveCommand cmd) {
        // Publication is detected from the pending events rather than from the record's flag, so a
        // draft being published is already sent as active by generateXml.
        final boolean isPublishing = RecordEditationEvent.containsAnyOfType(
                cmd.unsavedModifications(),
                RecordEditationEvent.Type.RECORD_PUBLICATION
        );

        final XmlAppserverRequest request = XmlAppserverRequest
                .byPost(PATH)
                .withHeadlessBody(generateXml(cmd, isPublishing));

        // A source-record save answers with both a document id and an authority id, so it needs
        // its own handler and returns the authority rather than the record that was sent.
        if (cmd.forSourceRecord()) {
            final SourceRecordSaveAppserverResponse response = mappingAppserver.call(request, new SourceRecordResponseHandler());
            // Eviction happens before the id check, so the caches are cleared even when the
            // assertion below fails.
            clearCaches(cmd);
            // TODO mb also the authority record (and in authority record saving also the document record)?

            Assert.state(
                    cmd.record().getId().equals(response.sourceDocumentId()),
                    "Source document record uuid sent to AS and received uuid does not match: sent=%s received=%s".formatted(cmd.record().getId(), response.sourceDocumentId())
            );

            // The caller receives a freshly loaded authority record, not cmd.record().
            return authorityLoader.getById(response.sourceAuthorityId());
        } else {
            final RecordSaveAppserverResponse response = mappingAppserver.call(request, new ResponseHandler());
            clearCaches(cmd);

            Assert.state(
                    cmd.record().getId().equals(response.recordId()),
                    "Record uuid sent to AS and received uuid does not match: sent=%s received=%s".formatted(cmd.record().getId(), response.recordId())
            );
            // The appserver assigns the numeric kinded id, so it is copied onto the command's
            // record after every save; the directory id is only taken on creation.
            cmd.record().setKindedId(response.recordKindedId());
            if (cmd.creation()) {
                cmd.record().setDirectoryId(response.directoryId());
            }

            // Reloading the entity after the save picks up the stored name and the creation,
            // activation and deletion event ids, which updateFromEntity copies onto the same
            // record instance.
            final var loadedEntity = recordEntityLoader.getById(cmd.record().getId());
            return updateFromEntity(cmd.record(), loadedEntity);
        }
    }

    /**
     * For each registered cache, the record's dependent ids together with its own id are looked up
     * and each one is deleted from that cache; the lookup is repeated for every cache.
     */
    private void clearCaches(RecordSaveCommand cmd) {
        for (var cacheDeletableById : cacheDeletablesByRecordId) {
            dbProcInvalidator.getDependentRecordsWithSelf(cmd.record().getId())
                    .forEach(cacheDeletableById::deleteFromCacheById);
        }
    }

    /**
     * Builds the headless request body in a fixed order: zero or one "vykon" tag, then the
     * "pujcovna" tag with the command's department, then the MARC XML of the record.
     */
    private String generateXml(RecordSaveCommand cmd, boolean isPublishing) {
        // TODO propagovat zvoleny xml kodovani (a soutem i podle nej generovat?)

        final StringBuilder s = new StringBuilder();
        for (final var recordOperationTypeId : filterRecordOperationIds(cmd)) {
            s.append(new AppserverTag("vykon", recordOperationTypeId));
        }
        s.append(new AppserverTag("pujcovna", cmd.department()));

        // The converter gets an authority flag when the record type is "authority", no kinded id
        // on creation because the appserver has not assigned one yet, and an active flag that is
        // true for active records and for drafts being published.
        s.append(
                detailToMarcXmlConverter.convert(
                        cmd.record().getType().equals("authority"),
                        cmd.record().getDetail(),
                        cmd.record().getFond(),
                        cmd.creation() ? null : cmd.record().getKindedId(),
                        cmd.record().getId(),
                        cmd.record().isActive() || isPublishing,
                        cmd.record().getStatus(),
                        cmd.sourceRecordAuthorityFond()
                )
        );

        return s.toString();
    }

    /**
     * Mutates and returns the given record, so the caller's cmd.record() and the returned value
     * are the same object.
     */
    private Record updateFromEntity(Record updated, RecordEntity entity) {
        updated.setName(entity.getName());
        updated.setCreationEventId(entity.getCreationEventId());
        updated.setActivationEventId(entity.getActivationEventId());
        updated.setDeletionEventId(entity.getDeletionEventId());
        return updated;
    }

    /**
     * Reduces the unsaved modifications to the single highest-priority type and maps it to an
     * operation id, returning an empty set when there are no modifications or all are filtered
     * out. Example: an inactive record with FIELD_CREATION and RECORD_DRAFT_CREATION drops the
     * field change, keeps draft creation and yields {26}; an active record with RECORD_PUBLICATION
     * and FIELD_VALUE_EDITATION keeps both, picks publication because it is listed first, and
     * yields {15}, or {17} for a machine editation.
     */
    @NonNull
    private Set<Integer> filterRecordOperationIds(@NonNull RecordSaveCommand cmd) {
        Objects.requireNonNull(cmd, "cmd is marked non-null but is null");

        final Set<RecordEditationEvent.Type> filteredPrioritizedEditationTypes = cmd
                .unsavedModifications()
                .stream()
                .map(RecordEditationEvent::type)
                .filter(modificationType -> {
                    // Active records keep every type; for inactive ones the draft-ignored set is
                    // removed.
                    if (cmd.record().isActive()) {
                        return true;
                    }
                    return !DRAFT_IGNORED_MODIFICATION_TYPES.contains(modificationType);
                })
                .min(new ComparatorForExplicitSorting<>(MODIFICATION_TYPES_PRIORITIES))
                .map(Set::of)
                .orElse(Set.of());

        return filteredPrioritizedEditationTypes
                .stream()
                .map(modificationType -> {
                    // The integers are the operation ids written into the "vykon" tags;
                    // publication and field changes use different ids for machine editations.
                    return switch (modificationType) {
                        case RECORD_DRAFT_CREATION -> 26; // byl zadán nově vzniklý neaktivní záznam
                        case RECORD_PUBLICATION -> cmd.machineEditation() ? 17 : 15; // jsou s nim detekovam aktivovane neaktivni zaznamy
                        case RECORD_FOND_CHANGE -> 16; // je s nim detekován aktivní záznam, u kterého se změnil fond
                        case RECORD_STATUS_CHANGE_TO_UNFINISHED_CATALOGING -> 12;
                        case RECORD_STATUS_CHANGE_TO_FINISHED_CATALOGING -> 4;
                        case RECORD_STATUS_CHANGE_TO_CASLIN_SENT -> 13;
                        case RECORD_STATUS_CHANGE_TO_CASLIN_ACCEPTED -> 14;
                        case RECORD_LOCK, RECORD_UNLOCK, RECORD_STATUS_CHANGE_TO_OTHER -> 28;
                        case FIELD_VALUE_EDITATION, FIELD_VALUE_SETTING, FIELD_VALUE_DELETION, FIELD_CREATION, FIELD_REMOVAL, FIELD_MOVEMENT -> cmd.machineEditation() ? 18 : 2;
                    };
                })
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Parses the reply to an ordinary save from the "record" child of the root: its uuid, kinded
     * id, fond and FULLTEXT_SKUPINA value, the last used as the directory id.
     */
    private static class ResponseHandler implements AppserverResponseHandler<RecordSaveAppserverResponse> {

        @NonNull
        private final StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;
        @NonNull
        private final StringToIntegerConverter stringToIntegerConverter = StringToIntegerConverter.strict();

        @Override
        public RecordSaveAppserverResponse mapResponse(Document xml) {
            final var recordElement = xml.getRootElement().getChild("record");
            @NonNull final UUID recordId = stringToUuidConverter.convert(recordElement.getChildTextTrim("record_id"));
            final Integer recordKindedId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("ID"));
            final Integer fondId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("FOND"));
            final Integer directoryId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("FULLTEXT_SKUPINA"));

            return new RecordSaveAppserverResponse(recordId, recordKindedId, fondId, directoryId);
        }
    }

    /**
     * Parses the reply to a source-record save, reading the authority's and the document's uuids,
     * kinded ids and fonds from the "record" child of the root.
     */
    private static class SourceRecordResponseHandler implements AppserverResponseHandler<SourceRecordSaveAppserverResponse> {

        @NonNull
        private final StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;
        @NonNull
        private final StringToIntegerConverter stringToIntegerConverter = StringToIntegerConverter.strict();

        @Override
        public SourceRecordSaveAppserverResponse mapResponse(Document xml) {
            final var recordElement = xml.getRootElement().getChild("record");
            @NonNull final UUID sourceAuthorityId = stringToUuidConverter.convert(recordElement.getChildTextTrim("aut_record_id"));
            @NonNull final UUID sourceDocumentId = stringToUuidConverter.convert(recordElement.getChildTextTrim("doc_record_id"));
            @NonNull final Integer sourceAuthorityKindedId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("ID"));
            @NonNull final Integer sourceAuthorityFondId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("AUTH_FOND"));
            @NonNull final Integer sourceDocumentKindedId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("DOC_ID"));
            @NonNull final Integer sourceDocumentFondId = stringToIntegerConverter.convert(recordElement.getChildTextTrim("DOC_FOND"));

            return new SourceRecordSaveAppserverResponse(sourceAuthorityId, sourceDocumentId, sourceAuthorityKindedId,
                    sourceAuthorityFondId, sourceDocumentKindedId, sourceDocumentFondId);
        }
    }
}
