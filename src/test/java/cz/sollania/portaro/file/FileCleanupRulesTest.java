package cz.sollania.portaro.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.Mockito;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.file.clean.CleanupFilesPathSettingNullSetter;
import cz.sollania.portaro.file.clean.FileCleanupService;
import cz.sollania.portaro.file.clean.FilePathsLoader;

/**
 * The nightly clean-up of the blob directory (FileImplConfig.cleanupOrphanFiles): blobs that no stored file refers to
 * go to to_delete (and can be restored), blobs of stored files stay, and an interrupted pass resumes after its last path.
 */
class FileCleanupRulesTest {

    @TempDir
    Path blobDir;

    @Test
    void orphanBlobsAreMovedAsideAndStoredOnesStayFromTheLastPathOn() throws Exception {
        LocalFilesystemService filesystem = new LocalFilesystemService(() -> new LocalFilesystemService.BlobDir(blobDir), () -> true);
        String stored = filesystem.save(new ByteArrayInputStream("stored".getBytes()), "aa0000-stored").getBlobDirRelativeFilePath();
        String orphan = filesystem.save(new ByteArrayInputStream("orphan".getBytes()), "bb0000-orphan").getBlobDirRelativeFilePath();
        String skipped = filesystem.save(new ByteArrayInputStream("before".getBytes()), "0a0000-before").getBlobDirRelativeFilePath();
        FilePathsLoader storedPaths = Mockito.mock(FilePathsLoader.class);
        Mockito.when(storedPaths.getAll()).thenReturn(Set.of(stored));
        CleanupFilesPathSettingNullSetter lastPathCleaner = Mockito.mock(CleanupFilesPathSettingNullSetter.class);
        List<String> progress = new ArrayList<>();

        // a pass interrupted after the first path in order: what comes before it is not looked at again
        new FileCleanupService(() -> skipped, lastPathCleaner, () -> new LocalFilesystemService.BlobDir(blobDir), filesystem, storedPaths, path -> {
            progress.add(path);
            return path;
        }).cleanupFiles();

        assertTrue(Files.exists(blobDir.resolve(stored)), stored);
        assertTrue(Files.exists(blobDir.resolve(skipped)), skipped);
        assertFalse(Files.exists(blobDir.resolve(orphan)), orphan);
        assertTrue(Files.exists(blobDir.resolve("to_delete/bb/00/00/bb0000-orphan")));
        Mockito.verify(lastPathCleaner).setNull();
        assertEquals(List.of(), progress);

        filesystem.moveAllToDeleteToData();
        assertEquals("orphan", Files.readString(blobDir.resolve(orphan)));
    }
}
