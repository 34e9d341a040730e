package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * Converts string ids into records; the accepted formats depend on which loaders have been set.
 */
public class IdsToRecordsConverter implements Converter<List<String>, List<Record>> {

    @Nullable
    private AllByIdsLoadable<Record, Integer> authorityLoader;
    @Nullable
    private AllByIdsLoadable<Record, Integer> documentLoader;
    @Nullable
    private AllByIdsLoadable<Record, UUID> richRecordLoader;

    /**
     * Uses all by ids loader to load documents. These IDs are prepended with "D";
     * plain numeric IDs are loaded as documents too.
     *
     * If not supported, an exception is thrown.
     *
     * @return this
     */
    public IdsToRecordsConverter withDocumentSupport(AllByIdsLoadable<Record, Integer> documentLoader) {
        this.documentLoader = documentLoader;
        return this;
    }

    /**
     * Uses all by ids loader to load authorities. These IDs are prepended with "A";
     * plain numeric IDs are loaded as authorities only when no document loader is set.
     *
     * If not supported, an exception is thrown.
     *
     * @return this
     */
    public IdsToRecordsConverter withAuthoritySupport(AllByIdsLoadable<Record, Integer> authorityLoader) {
        this.authorityLoader = authorityLoader;
        return this;
    }

    /**
     * Uses records loader to load records. These IDs should be valid UUIDs.
     *
     * If not supported, an exception is thrown.
     *
     * @return this
     */
    public IdsToRecordsConverter withRecordSupport(AllByIdsLoadable<Record, UUID> richRecordLoader) {
        this.richRecordLoader = richRecordLoader;
        return this;
    }


    @Override
    public List<Record> convert(List<String> idList) {
        List<Integer> documentIds = new ArrayList<>(idList.size());
        List<Integer> authorityIds = new ArrayList<>(idList.size());
        List<UUID> recordIds = new ArrayList<>(idList.size());
        for (var recordId : idList) {
            // A leading digit marks a plain numeric id, which goes to documents when a document
            // loader is set, else to authorities. An empty string fails here on charAt(0).
            if (StringToUuidConverter.isUuid(recordId)) { // before the digit check: a UUID may start with a digit
                recordIds.add(StringToUuidConverter.INSTANCE.convert(recordId));
            } else if (Character.isDigit(recordId.charAt(0))) {
                if (documentLoader != null) {
                    documentIds.add(Integer.parseInt(recordId));
                } else if (authorityLoader != null) {
                    authorityIds.add(Integer.parseInt(recordId));
                } else {
                    throw new UnsupportedOperationException(String.format("No document or authority loader for record %s", recordId));
                }
            } else if (recordId.startsWith("D")) {
                documentIds.add(Integer.parseInt(recordId.substring(1)));
            } else if (recordId.startsWith("A")) {
                authorityIds.add(Integer.parseInt(recordId.substring(1)));
            } else {
                throw new UnsupportedOperationException(String.format("Unknown or unsupported record id format \"%s\"", recordId));
            }
        }

        // Records are gathered as documents, then authorities, then UUID records, and sorted
        // afterwards.
        List<Record> records = new ArrayList<>(idList.size());
        if (!documentIds.isEmpty()) {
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
        // The sort key is chosen from the first id alone: if it is a UUID every record is keyed by
        // its UUID, otherwise by "D" or "A" plus its kinded id.
        records.sort(new ComparatorForExplicitIdSorting<>(idList, item -> {
            if (isUuidFormat(idList)) {
                return item.getId().toString();
            } else {
                // Plain numeric ids have no prefix, so they only match these keys if the
                // comparator handles unmatched ids.
                return (item.getType().equals("document") ? "D" : "A") + item.getKindedId();
            }
        }));
        return records;
    }

    private boolean isUuidFormat(List<String> idList) {
        return !idList.isEmpty() && StringToUuidConverter.isUuid(idList.getFirst());
    }

}
