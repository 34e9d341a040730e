/*
 * Turns a list of string ids into loaded records. Each id is put into a document, authority or
 * UUID batch according to its form. Each non-empty batch is fetched with one bulk call to the
 * loader set through the with-methods, and the combined list is then reordered to follow the
 * input. Loaders are optional and are set by chaining before convert. A batch that has no loader
 * fails.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.document.Document;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public class IdsToRecordsConverter implements Converter<List<String>, List<? extends Record>> {

    /**
     * Each loader stays null until its with-method is called; convert checks them batch by batch.
     */
    @Nullable
    private AllByIdsLoadable<RichAuthority, Integer> authorityLoader;
    @Nullable
    private AllByIdsLoadable<RichDocument, Integer> documentLoader;
    @Nullable
    private AllByIdsLoadable<RichRecord, UUID> richRecordLoader;

    /**
     * The setters return this so support can be chained, e.g. new
     * IdsToRecordsConverter().withDocumentSupport(d).withAuthoritySupport(a); calling one again
     * replaces its loader.
     */
    public IdsToRecordsConverter withDocumentSupport(AllByIdsLoadable<RichDocument, Integer> documentLoader) {
        this.documentLoader = documentLoader;
        return this;
    }

    public IdsToRecordsConverter withAuthoritySupport(AllByIdsLoadable<RichAuthority, Integer> authorityLoader) {
        this.authorityLoader = authorityLoader;
        return this;
    }

    public IdsToRecordsConverter withRecordSupport(AllByIdsLoadable<RichRecord, UUID> richRecordLoader) {
        this.richRecordLoader = richRecordLoader;
        return this;
    }

    @Override
    public List<Record> convert(List<String> idList) {
        List<Integer> documentIds = new ArrayList<>(idList.size());
        List<Integer> authorityIds = new ArrayList<>(idList.size());
        List<UUID> recordIds = new ArrayList<>(idList.size());

        for (String recordId : idList) {
            // A bare number counts as a document id when a document loader exists and otherwise as
            // an authority id, so "7" goes to documents whenever both loaders are set.
            if (Character.isDigit(recordId.charAt(0))) {
                if (documentLoader != null) {
                    documentIds.add(Integer.parseInt(recordId));
                } else if (authorityLoader != null) {
                    authorityIds.add(Integer.parseInt(recordId));
                } else {
                    throw new UnsupportedOperationException(String.format("No document or authority loader for record %s", recordId));
                }
            } else if (StringToUuidConverter.isUuid(recordId)) {
                recordIds.add(StringToUuidConverter.INSTANCE.convert(recordId));
            } else {
                // Prefixed ids take their batch from the letter, e.g. "D12" gives document 12 and
                // "A5" gives authority 5, without checking the loader here.
                if (recordId.startsWith("D")) {
                    documentIds.add(Integer.parseInt(recordId.substring(1)));
                } else if (recordId.startsWith("A")) {
                    authorityIds.add(Integer.parseInt(recordId.substring(1)));
                } else {
                    throw new UnsupportedOperationException(String.format("Unknown or unsupported record id format \"%s\"", recordId));
                }
            }
        }

        List<Record> records = new ArrayList<>(idList.size());
        if (!documentIds.isEmpty()) {
            // A missing loader for prefixed ids surfaces here, because Spring's Assert throws
            // IllegalArgumentException.
            Assert.notNull(documentLoader, "Search result contains documens, but documentLoader is not present");
            records.addAll(documentLoader.getAllByIds(documentIds));
        }
        if (!authorityIds.isEmpty()) {
            Assert.notNull(authorityLoader, "Search result contains authorities, but authorityLoader is not present");
            records.addAll(authorityLoader.getAllByIds(authorityIds));
        }
        if (!recordIds.isEmpty()) {
            Assert.notNull(richRecordLoader, "Search result contains record uuids, but richRecordLoader is not present");
            records.addAll(richRecordLoader.getAllByIds(recordIds));
        }
        //alespoň zachování pořadí dané výsledky fulltextového hledání
        records.sort(new ComparatorForExplicitIdSorting(
                idList, item -> {
            Record record = (Record) item;
            // The sort key has to match the input id strings, and its format is chosen from the
            // first id only: either the UUID text, or "D"/"A" plus the kinded id, so an authority
            // with kinded id 5 is keyed "A5".
            if (isUuidFormat(idList)) {
                return record.getId().toString();
            }
            return (record instanceof Document ? "D" : "A") + record.getKindedId();
        }
        ));

        return records;
    }

    private boolean isUuidFormat(List<String> idList) {
        // An empty list is not treated as UUID format.
        return !idList.isEmpty() && StringToUuidConverter.isUuid(idList.get(0));
    }
}
