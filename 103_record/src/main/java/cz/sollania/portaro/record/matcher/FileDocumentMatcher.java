/*
 * Matcher that accepts a file when some record attached to the file's directory, or to any
 * ancestor of that directory, is among the given record ids. The public matcher holds the id list
 * and builds the label. A private helper loads the directory chain and asks the provider for the
 * record ids of all those directories in a single call.
 */
package cz.sollania.portaro.record.matcher;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryChainLoader;
import cz.sollania.portaro.matcher.AbstractMatcher;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

public class FileDocumentMatcher extends AbstractMatcher<IdentifiedFile> {

	@NonNull
	@Getter
	private final List<UUID> recordIds;

	@NonNull
	private final DatabaseCheckingFileAttacher databaseCheckingFileAttacher;

	public FileDocumentMatcher(
			@NonNull List<UUID> recordIds,
			@NonNull AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider,
			@NonNull DirectoryChainLoader directoryChainLoader) {
		super("Document of attached file one of " + recordIds);

		this.recordIds = recordIds;
		this.databaseCheckingFileAttacher = new DatabaseCheckingFileAttacher(directoryChainLoader, allRecordIdsByDirectoryProvider);
	}

	public Object getValue() {
		return recordIds;
	}

	@Override
	public boolean matches(IdentifiedFile f) {
		return databaseCheckingFileAttacher.isFileOwnedByOneOfDocuments(f, recordIds);
	}

	@RequiredArgsConstructor
	private static class DatabaseCheckingFileAttacher {

		@NonNull
		private final DirectoryChainLoader directoryChainLoader;

		@NonNull
		private final AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider;

		public boolean isFileOwnedByOneOfDocuments(IdentifiedFile f, List<UUID> documentIds) {
			Directory d = f.getDirectory();
			if (d != null) {
				return isDocumentsInDirectory(d, documentIds);
			}
			// A file with no directory never matches.
			return false;
		}

		private boolean isDocumentsInDirectory(Directory d, List<UUID> documentIds) {
			List<? extends Directory> directoryChain = directoryChainLoader.getThisAndParentsChain(d);
			List<UUID> documentIdsOfThisDirChain = allRecordIdsByDirectoryProvider.getAllByDirectories(ListUtil.getListOfIds(directoryChain));
			// For example, if the chain D, P yields record ids [r2, r5] and the matcher holds
			// [r2], then r2 matches and the result is true. If the provider returns an empty list,
			// the result is false.
			return documentIdsOfThisDirChain.stream().anyMatch(documentIds::contains);
		}
	}
}
