/*
 * Resolves an NCIP bibliographic item identifier to a record without detailed loading. A provider
 * flag, read on each call, decides how the identifier is read. When the flag is on, the text is
 * parsed as a UUID and looked up by record ID. Otherwise it is parsed as an integer kinded ID and
 * looked up through the kinded-ID loader.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.ncip.impl.NcipUtil;
import cz.sollania.portaro.ncip.schema.BibliographicItemId;
import cz.sollania.portaro.record.Record;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"useRecordIdEnabledProvider",
    "nonDetailedDocumentByKindedIdLoader", "nonDetailedDocumentLoader"}))
public class NcipBibliographicItemIdToRecordConverter implements Converter<BibliographicItemId, Record> {
    
    // Read on every conversion, so changing the provided value switches the lookup mode without
    // rebuilding this converter.
    @NonNull Provider<@NonNull Boolean> useRecordIdEnabledProvider;
    @NonNull IdAndIdsLoadable<? extends Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull ByIdLoadable<? extends Record, UUID> nonDetailedDocumentLoader;
    
    @Override
    public Record convert(@NonNull BibliographicItemId bibliographicItemId) {
        String bibliographicItemIdentifier = bibliographicItemId.getBibliographicItemIdentifier();
        if (useRecordIdEnabledProvider.get()) {
            // Example: with the flag on, a UUID string goes to nonDetailedDocumentLoader; with it
            // off, "123" becomes 123 and goes to nonDetailedDocumentByKindedIdLoader.
            UUID recordId = StringToUuidConverter.INSTANCE.convert(bibliographicItemIdentifier);
            return nonDetailedDocumentLoader.getById(recordId);
        } else {
            // The message is passed to the parser for use with identifiers that are not integers.
            int documentKindedId = NcipUtil.parseInt(bibliographicItemIdentifier, "Invalid item ID format");
            return nonDetailedDocumentByKindedIdLoader.getById(documentKindedId);
        }
    }

}
