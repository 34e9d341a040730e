/*
 * Matches a file when any record linked to its directory or an ancestor directory has a given
 * subfield whose raw value equals a fixed string. matches walks from the file's directory up the
 * chain and collects the record IDs linked to those directories. It then loads the full records
 * and scans the fields with the subfield's parent code. Within those fields it checks the
 * subfields with the subfield's own code.
 */
package cz.sollania.portaro.record.matcher;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryChainLoader;
import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.SubfieldTypeId;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public class FileRecordSubfieldValueMatcher<E extends IdentifiedFile> extends AbstractMatcher<E> {

    @NonNull
    private final DirectoryChainLoader directoryChainLoader;

    @NonNull
    private final AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider;

    @NonNull
    private final AllByIdsLoadable<RichRecord, UUID> detailedRecordLoader;

    @NonNull
    private final SubfieldTypeId subfieldTypeId;

    @NonNull
    private final String matchValue;

    public FileRecordSubfieldValueMatcher(@NonNull DirectoryChainLoader directoryChainLoader,
                                          @NonNull AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider,
                                          @NonNull AllByIdsLoadable<RichRecord, UUID> detailedRecordLoader,
                                          @NonNull SubfieldTypeId subfieldTypeId, @NonNull String matchValue) {
        super(String.format("File record subfield %s must be %s", subfieldTypeId, matchValue));
        this.directoryChainLoader = directoryChainLoader;
        this.allRecordIdsByDirectoryProvider = allRecordIdsByDirectoryProvider;
        this.detailedRecordLoader = detailedRecordLoader;
        this.subfieldTypeId = subfieldTypeId;
        this.matchValue = matchValue;
    }

    public String getMatchValue() {
        return matchValue;
    }

    /**
     * Returns the subfield type ID under its FieldTypeId supertype.
     */
    public FieldTypeId getSubfieldTypeId() {
        return subfieldTypeId;
    }

    public Object getValue() {
        return subfieldTypeId + "=" + matchValue;
    }

    @Override
    public boolean matches(E item) {

        // Each call makes three lookups in turn: the directory chain, the record IDs for the whole
        // chain, and then the full records for those IDs.
        List<? extends Directory> directoryChain =
                directoryChainLoader.getThisAndParentsChain(item.getDirectory());

        List<UUID> recordIdsOfThisDirChain =
                allRecordIdsByDirectoryProvider.getAllByDirectories(
                        ListUtil.getListOfIds(directoryChain)
                );

        // Full records are needed because subfield values are read from their fields. The
        // comparison uses String.equals on the raw value, so it is exact and case-sensitive with
        // no trimming.
        List<RichRecord> records =
                detailedRecordLoader.getAllByIds(recordIdsOfThisDirChain);

        // true when any record of the directory chain has the subfield with the matching raw value
        return records.stream().flatMap(record ->
                        record.getFields(subfieldTypeId.getParent().getCode()).stream())
                .flatMap(topfield -> topfield.getFields(By.code(subfieldTypeId.getCode())).stream())
                .anyMatch(subfield -> subfield.getRaw().equals(matchValue));
    }

}
