/*
 * Answers an NCIP LookupItemSet message by turning the requested bibliographic ids into exemplars
 * and returning them grouped per record, paging through them with a token. A first request
 * resolves BibliographicItemId entries to records and BibliographicRecordId entries to exemplar
 * ids. It loads both sets of exemplars and notes which requested records have none.
 * getBibInformation then consumes exemplars from the shared remainingExemplars list up to
 * MaximumItemsCount. Whatever is left is cached under a fresh token, and a later request carrying
 * that NextItemToken continues from the cached list instead of reading bibliographic ids.
 */
package cz.sollania.portaro.ncip.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.export.ExportedExemplarsLoader;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.impl.convert.NcipUserIdToUserConverter;
import cz.sollania.portaro.ncip.schema.BibInformation;
import cz.sollania.portaro.ncip.schema.BibliographicId;
import cz.sollania.portaro.ncip.schema.BibliographicItemId;
import cz.sollania.portaro.ncip.schema.HoldingsSet;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.ItemInformation;
import cz.sollania.portaro.ncip.schema.LookupItemSet;
import cz.sollania.portaro.ncip.schema.LookupItemSetResponse;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.User;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class LookupItemSetHandler implements UnwrappedHandler<LookupItemSet, LookupItemSetResponse> {

    @NonNull
    private final AllByIdsLoadable<Exemplar, Integer> exemplarLoader;
    @NonNull
    private final ByIdLoadable<? extends Record, UUID> nonDetailedRecordLoader;
    @NonNull
    private final ExportedExemplarsLoader exportedExemplarsLoader;
    @NonNull
    private final Provider<@NonNull RecordExport> exemplarsRecordExportProvider;
    @NonNull
    private final ItemOptionalFieldsLoader itemOptionalFieldsLoader;
    @NonNull
    private final Converter<BibliographicItemId, ? extends Record> ncipBibliographicItemIdToRecordConverter;
    @NonNull
    private final Converter<Record, BibliographicItemId> recordToBibliographicItemIdConverter;
    @NonNull
    private final Converter<Exemplar, ItemId> exemplarToItemIdConverter;
    @NonNull
    private final NcipUserIdToUserConverter ncipUserIdToUserConverter;

    /**
     * Holds unfinished searches keyed by the issued NextItemToken; an entry expires five minutes
     * after it is written and at most 1000 are kept, so a client that pages too slowly, or after
     * many other searches, gets the expired-key error.
     */
    @NonNull
    private final Cache<String, List<Exemplar>> searchRepository = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).maximumSize(1000).build();

    @Override
    public LookupItemSetResponse handleRequestObject(NcipRequest<LookupItemSet> request) {
        LookupItemSetResponse response = new LookupItemSetResponse();
        LookupItemSet requestMessage = request.getMessage();
        User requesterUser = getRequesterUser(request);
        // Both the exemplar loading and the optional-field lookup below use this anonymous
        // authentication, whatever user the request identified.
        UserAuthentication currentAuth = CurrentAuth.createAsAnonymous();
        List<SchemeValuePair> requestedOptionalTypes = requestMessage.getItemElementType();
        // -1 means no limit. A MaximumItemsCount of 0 is kept as 0, so no item is returned and
        // every exemplar is carried over to a new token.
        int maximumItems = -1;
        BigInteger ncipMaximumItemsCount = requestMessage.getMaximumItemsCount();
        if (ncipMaximumItemsCount != null) {
            maximumItems = ncipMaximumItemsCount.intValue();
        }
        List<Exemplar> remainingExemplars = new ArrayList<>();
        List<UUID> noExemplarsRecordIds = new ArrayList<>();
        String nextItemToken = requestMessage.getNextItemToken();
        try {
            if (nextItemToken != null) {
                // On a continuation the cached list object itself is used, and getBibInformation
                // removes the returned exemplars from that same object.
                remainingExemplars = searchRepository.getIfPresent(nextItemToken);
                if (remainingExemplars == null) {
                    throw new NcipException("Search key is expired", Texts.ofNative(String.format("Search with key %s is expired or not valid", nextItemToken)));
                }
                // An empty cached list is reported as a finished search instead of returning an
                // empty page.
                if (remainingExemplars.isEmpty()) {
                    throw new NcipException("Search has not more items", Texts.ofNative(String.format("Search with key %s is finished", nextItemToken)));
                }
            } else {
                if (requestMessage.getBibliographicId() == null) {
                    throw new NcipException("Unsupported lookup item set type", Texts.ofNative("Expected BibliographicId or NextItemToken element in request"));
                }
                List<Record> documents = new ArrayList<>();
                List<Integer> exemplarIds = new ArrayList<>();
                List<BibliographicId> bibliographicIds = requestMessage.getBibliographicId();
                for (BibliographicId bibliographicId : bibliographicIds) {
                    // An entry with a BibliographicItemId is taken as a record; otherwise its
                    // BibliographicRecordIdentifier is parsed as an exemplar id, not as a record
                    // id.
                    if (bibliographicId.getBibliographicItemId() != null) {
                        documents.add(ncipBibliographicItemIdToRecordConverter.convert(bibliographicId.getBibliographicItemId()));
                    } else if (bibliographicId.getBibliographicRecordId() != null) {
                        int exemplarId = NcipUtil.parseInt(bibliographicId.getBibliographicRecordId().getBibliographicRecordIdentifier(), "Invalid record ID format");
                        exemplarIds.add(exemplarId);
                    } else {
                        throw new NcipException("Invalid request format", Texts.ofNative("Expected BibliographicItemId or BibliographicRecordId in BibliographicId element"));
                    }
                }
                // load exemplars by their identifiers first
                remainingExemplars.addAll(exemplarLoader.getAllByIds(exemplarIds));
                // now load exemplars of documents
                List<Exemplar> exemplarsOfDocuments = exportedExemplarsLoader.loadExemplarsOfDocuments(
                        ListUtil.convert(documents, Record::getId),
                        currentAuth,
                        exemplarsRecordExportProvider.get(),
                        request.getDepartment(),
                        request.getDepartment());
                remainingExemplars.addAll(exemplarsOfDocuments);

                // collect documents that have no exemplars
                List<UUID> withExemplarsRecordIds = ListUtil.convert(exemplarsOfDocuments, Exemplar::getRecordId);
                // Records that were asked for but got no exemplars are passed on, so they still
                // appear as a BibInformation with an empty holdings set. Example: if records A and
                // B are requested and only A has exemplars, B lands here. On a continuation this
                // list stays empty, so such records are reported only on the first page.
                noExemplarsRecordIds.addAll(documents.stream().map(Record::getId).filter(documentId -> !withExemplarsRecordIds.contains(documentId)).toList());
            }

            List<BibInformation> bibInformation = getBibInformation(
                    remainingExemplars,
                    noExemplarsRecordIds,
                    maximumItems,
                    requesterUser,
                    currentAuth,
                    request.getDepartment(),
                    request.getLocale(),
                    requestedOptionalTypes);
            response.getBibInformation().addAll(bibInformation);
        } finally {
            // The token is dropped from the cache once its list has been fully consumed or when it
            // was not found. Because this sits in finally, it runs even if building the answer
            // throws.
            if (nextItemToken != null && ListUtil.isNullOrEmpty(remainingExemplars)) {
                searchRepository.invalidate(nextItemToken);
            }
        }
        // Example: a limit of 3 with 5 exemplars leaves 2 here. They are stored under a new token
        // returned in the response, and the next request with that token gets them.
        if (!remainingExemplars.isEmpty()) {
            // we still have some exemplars, we need to generate next key
            String uuid = ObjectUtil.generateUUIDShortcut();
            response.setNextItemToken(uuid);
            searchRepository.put(uuid, remainingExemplars);
        }
        return response;
    }

    /**
     * Takes the requester from a UserId found in the message extension and converts it in the
     * request's department. Without one, the anonymous user is used, so the optional-field lookup
     * always receives a user.
     */
    private @NonNull User getRequesterUser(NcipRequest<LookupItemSet> request) {
        return NcipUtil.findExtObject(request.getMessage().getExt(), UserId.class)
                .map(userId -> ncipUserIdToUserConverter.convert(request.getDepartment(), userId))
                .orElseGet(NoConcreteUser::anonymousUser);
    }

    /**
     * Groups items by record and builds one BibInformation per record. Record order follows
     * HashMap iteration and is not fixed. The limit applies to the whole answer; items past it are
     * left for the next token.
     */
    private List<BibInformation> getBibInformation(@NonNull List<Exemplar> remainingExemplars, @NonNull List<UUID> noExemplarsRecords, int maximumItems, @NonNull User requesterUser, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @NonNull Locale locale, @NonNull List<SchemeValuePair> requestedOptionalTypes) {
        List<BibInformation> bibInformations = new ArrayList<>();
        // map documentId => exemplars
        Map<UUID, List<Exemplar>> map = new HashMap<>();
        // Records without exemplars get an empty list first, so they still produce an entry.
        for (UUID noExemplarsRecord : noExemplarsRecords) {
            map.put(noExemplarsRecord, new ArrayList<>());
        }
        // Exemplars are grouped by their record id, so several exemplar ids pointing at the same
        // record end up in one list and one BibInformation.
        for (Exemplar e : remainingExemplars) {
            if (!map.containsKey(e.getRecordId())) {
                map.put(e.getRecordId(), new ArrayList<>());
            }
            map.get(e.getRecordId()).add(e);
        }

        int numOfProcessedExemplars = 0;
        // Every record gets its BibInformation even after the limit has been reached; in that case
        // its holdings set stays empty.
        for (Map.Entry<UUID, List<Exemplar>> entry : map.entrySet()) {
            UUID recordId = entry.getKey();
            Record document = nonDetailedRecordLoader.getById(recordId);
            List<Exemplar> exemplarsOfThisDocument = entry.getValue();
            BibInformation bibInformation = new BibInformation();
            // fill required bibId field of BibInformation
            bibInformation.setBibliographicId(new BibliographicId());
            bibInformation.getBibliographicId().setBibliographicItemId(recordToBibliographicItemIdConverter.convert(document));
            bibInformations.add(bibInformation);
            // create the only holding where all exemplars will be stored
            HoldingsSet holdingsSet = new HoldingsSet();
            bibInformation.getHoldingsSet().add(holdingsSet);

            // Iterates the per-record list, not remainingExemplars, so removing from
            // remainingExemplars inside the loop is allowed. Example with limit 3 and records A (2
            // items) then B (3 items): A returns both, B returns one and breaks at a count of 3,
            // leaving B's other two in remainingExemplars.
            for (Exemplar exemplar : exemplarsOfThisDocument) {
                if (maximumItems > -1 && numOfProcessedExemplars >= maximumItems) {
                    break;
                }
                ItemInformation itemInformation = new ItemInformation();
                itemInformation.setItemId(exemplarToItemIdConverter.convert(exemplar));
                itemInformation.setItemOptionalFields(itemOptionalFieldsLoader.getItemOptionalFields(exemplar, requesterUser, currentAuth, currentDepartment, locale, requestedOptionalTypes));
                holdingsSet.getItemInformation().add(itemInformation);
                numOfProcessedExemplars++;
                // consume the exemplar
                remainingExemplars.remove(exemplar);
            }
        }
        return bibInformations;
    }
}
