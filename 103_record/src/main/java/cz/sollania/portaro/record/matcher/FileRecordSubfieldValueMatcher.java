/*
 * Matcher that accepts a file when a record attached to its directory chain has a subfield of the
 * given type whose raw value equals matchValue. Each call loads the directory and its parents,
 * collects the record ids for all of them, loads those records in detail and then searches their
 * fields. So every match costs several lookups.
 */
package cz.sollania.portaro.record.matcher;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryChainLoader;
import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

public class FileRecordSubfieldValueMatcher<E extends IdentifiedFile> extends AbstractMatcher<E> {

	@NonNull
	private final DirectoryChainLoader directoryChainLoader;

	@NonNull
	private final AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider;

	@NonNull
	private final AllByIdsLoadable<Record, UUID> detailedRecordLoader;

	@Getter
	@NonNull
	private final FieldTypeId subfieldTypeId;

	@Getter
	@NonNull
	private final String matchValue;

	public FileRecordSubfieldValueMatcher(
			@NonNull DirectoryChainLoader directoryChainLoader,
			@NonNull AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider,
			@NonNull AllByIdsLoadable<Record, UUID> detailedRecordLoader,
			@NonNull FieldTypeId subfieldTypeId,
			@NonNull String matchValue) {
		super(String.format("File record subfield %s must be %s", subfieldTypeId, matchValue));

		this.directoryChainLoader = directoryChainLoader;
		this.allRecordIdsByDirectoryProvider = allRecordIdsByDirectoryProvider;
		this.detailedRecordLoader = detailedRecordLoader;
		this.subfieldTypeId = subfieldTypeId;
		this.matchValue = matchValue;
	}

	public Object getValue() {
		return subfieldTypeId + "=" + matchValue;
	}

	@Override
	public boolean matches(E item) {
		List<? extends Directory> directoryChain = directoryChainLoader.getThisAndParentsChain(item.getDirectory());
		List<UUID> recordIdsOfThisDirChain = allRecordIdsByDirectoryProvider.getAllByDirectories(ListUtil.getListOfIds(directoryChain));

		List<Record> records = detailedRecordLoader.getAllByIds(recordIdsOfThisDirChain);

		// Top fields are chosen by the parent type of subfieldTypeId, and then their subfields by
		// subfieldTypeId itself. For example, with a subfield type under top field T and
		// matchValue "abc", the file matches if any loaded record has a T field containing that
		// subfield with raw value equal to "abc". Any other raw value, or no such field, gives
		// false.
		return records.stream().flatMap(r -> r.streamFields(By.typeId(subfieldTypeId.existingParent()))).flatMap(topfield -> topfield.streamFields(By.typeId(subfieldTypeId))).anyMatch(subfield -> subfield.getRaw().equals(matchValue));
	}
}
