/*
 * Builds a zip file holding a manifest, a database dump and, optionally, the blob directory, and
 * uploads it while it is still being written. runBackup opens the dumper and a pipe, then starts a
 * daemon SendingTask that hands the pipe's reading end to the gateway. The calling thread writes
 * the zip into the pipe's other end. Failures on either side are recorded in the shared health
 * indicator, and the indicator is set up only after the sender has finished without error.
 */
package cz.sollania.portaro.databasebackup;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.MonthDay;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Lombok;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
@RequiredArgsConstructor
public class DatabaseBackupServiceImpl implements DatabaseBackupService {

	public static final String MANIFEST_FILE_NAME = "manifest.txt";

	private final @NonNull String dbBackupServiceName;
	private final @NonNull DbDumperStarter dbDumperStarter;
	private final @NonNull Provider<Boolean> enabledProvider;
	private final @NonNull Provider<Boolean> blobBackupEnabledProvider;
	private final @NonNull Provider<LocalFilesystemService.@NonNull BlobDir> blobDirProvider;
	private final @NonNull BackupConfig.DbBackupGateway backupGateway;
	private final @NonNull Provider<@NonNull String> rootSerialCodeProvider;
	private final @NonNull Provider<@NonNull String> manifestProvider;
	private final @NonNull DbBackupHealthIndicator databaseBackupHealthIndicator;

	@Override
	public String backupServiceName() {
		return dbBackupServiceName;
	}

	@Override
	public boolean isEnabled() {
		return enabledProvider.get();
	}

	@Override
	public void runBackup() throws IOException {
		if (!isEnabled()) {
			log.warn("Not doing backups. Service {} is disabled!", dbBackupServiceName);
			return;
		}
		// Only the day of month is used: serial "ABC" on the 7th gives "zaloha_ABC_07.zip".
		// Because uploads replace existing files, at most 31 names rotate from month to month.
		String filename = "zaloha_%s_%02d%s".formatted(rootSerialCodeProvider.get(), MonthDay.now().getDayOfMonth(), ".zip");
		try (
				DbDumper dbDumper = dbDumperStarter.start();
				var pis = new PipedInputStream(4096);
				var failIs = new FailableInputStream(pis);
				var pos = new PipedOutputStream(pis);
		) {
			// The sender must be reading before the zip is written, because the pipe buffers only
			// 4096 bytes and a writer with no reader blocks.
			var sendingTask = runSendingTask(failIs, filename);
			// Closing the zip also closes the pipe output, which ends the sender's stream; join
			// below relies on that end.
			try (var zos = new ZipOutputStream(pos)) {
				fillStream(dbDumper, zos, failIs);
			}
			sendingTask.join();
			if (sendingTask.exception != null) {
				throw new IOException("Backup sending task failed!", sendingTask.exception);
			}
		} catch (InterruptedException e) {
			databaseBackupHealthIndicator.setFailedBackup(e);
			throw new IOException("Waiting for send was interrupted, possibly corrupted backup in " + filename, e);
		} catch (IOException | RuntimeException e) {
			databaseBackupHealthIndicator.setFailedBackup(e);
			throw e;
		}
		databaseBackupHealthIndicator.setUp();
	}

	private SendingTask runSendingTask(InputStream is, String filename) {
		var task = new SendingTask(is, filename);
		task.setDaemon(true);
		task.start();
		return task;
	}

	private void fillStream(DbDumper dbDumper, ZipOutputStream zos, FailSetter failSetter) throws IOException {
		try {
			writeBackupManifest(zos);
			writeDbBackup(zos, dbDumper);
			fillBlobs(zos);
		} catch (IOException e) {
			databaseBackupHealthIndicator.setFailedBackup(e);
			// Hands the error to the FailableInputStream the sender reads from. The failure is
			// recorded here and again in runBackup's catch, and the indicator keeps the first one
			// of the pair.
			failSetter.fail(e);
			throw e;
		}
	}

	private void writeDbBackup(ZipOutputStream zos, DbDumper dbDumper) throws IOException {
		try (InputStream backupStream = dbDumper.getBackupStream()) {
			ZipEntry entry = new ZipEntry(dbDumper.getBackupFilename());
			zos.putNextEntry(entry);
			long transferred = backupStream.transferTo(zos);
			// The exit code is checked only after all output has been read; a non-zero code fails
			// the backup, while an empty dump with code 0 is only logged.
			int exitCode = dbDumper.onExit().thenApply(Process::exitValue).get();
			if (exitCode != 0) {
				throw new IOException("Dump process failed with code " + exitCode);
			}
			if (transferred == 0) {
				log.warn("DB dump process read no data! That is probably wrong!");
			}
			zos.closeEntry();
		} catch (ExecutionException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	private void writeBackupManifest(@NonNull ZipOutputStream zos) throws IOException {
		String manifest = manifestProvider.get();
		zos.putNextEntry(new ZipEntry(MANIFEST_FILE_NAME));
		zos.write(manifest.getBytes(StandardCharsets.UTF_8));
		zos.closeEntry();
	}

	private void fillBlobs(@NonNull ZipOutputStream zos) throws IOException {
		if (!blobBackupEnabledProvider.get()) {
			log.info("Skipping backup of blobDir..");
			return;
		}
		// Entry names are relative to the blob directory's parent, so they start with its own
		// name: /data/blobs/a/x.bin becomes "blobs/a/x.bin", and the directory itself becomes
		// "blobs/".
		Path blobDir = blobDirProvider.get().path();
		Path blobDirParent = blobDir.getParent();
		try (var blobs = Files.walk(blobDir)) {
			blobs.forEach(path -> {
						String relativePath = blobDirParent.relativize(path).toString();
						// Zip entry names need forward slashes, so other separators are replaced.
						String zipPath = File.separatorChar == '/'
								? relativePath
								: relativePath.replace(File.separatorChar, '/');
						addFile(zos, path, zipPath);
					}
			);
		}
	}

	private static void addFile(ZipOutputStream zos, Path path, final String entryName) {
		try {
			var attrs = Files.readAttributes(path, BasicFileAttributes.class);
			String dirAwareEntryName = entryName;
			if (attrs.isDirectory()) {
				// The trailing slash marks the entry as a directory inside the zip.
				dirAwareEntryName = StringUtil.ensureEndsWith(entryName, "/");
			}
			ZipEntry dirEntry = new ZipEntry(dirAwareEntryName);
			dirEntry.setCreationTime(attrs.creationTime());
			dirEntry.setLastModifiedTime(attrs.lastModifiedTime());
			zos.putNextEntry(dirEntry);
			if (attrs.isSymbolicLink() || attrs.isOther()) {
				throw new IllegalArgumentException("Unsupported file type of: " + path);
			}
			if (attrs.isRegularFile()) {
				try (InputStream fis = Files.newInputStream(path)) {
					fis.transferTo(zos);
				}
			}
			zos.closeEntry();
		} catch (IOException e) {
			// sneakyThrow lets the IOException out of the forEach lambda unchanged; because
			// fillBlobs declares IOException, the handler in fillStream still catches it.
			throw Lombok.sneakyThrow(e);
		}
	}

	@RequiredArgsConstructor
	private class SendingTask extends Thread {
		private final @NonNull InputStream is;
		private final @NonNull String filename;
		private volatile @Nullable Exception exception;

		@Override
		public void run() {
			try {
				backupGateway.sendToPrimaryBackupServer(is, filename);
			} catch (Exception e) {
				databaseBackupHealthIndicator.setFailedSending(e);
				exception = e;
				throw e;
			}
		}
	}
}
