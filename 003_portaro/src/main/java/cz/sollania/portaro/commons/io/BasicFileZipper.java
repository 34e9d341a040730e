/*
 * Writes each given resource as one entry of a single ZIP archive streamed to the caller's output.
 * Entries are named by resource filename, and checked IOExceptions are rethrown as runtime
 * exceptions.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.core.io.Resource;

public class BasicFileZipper implements FileZipper {

    private static final int BUFFER = 1024 * 4;

    @Override
    public void zipFiles(Iterable<Resource> originalFiles, OutputStream zippedDataWrite) {
        // Closing the zip stream at the end of this block also closes the caller's
        // zippedDataWrite, so the output cannot be written to afterwards.
        try (ZipOutputStream deflatingWrite = new ZipOutputStream(new BufferedOutputStream(zippedDataWrite))) {
            byte[] data = new byte[BUFFER];
            int count;
            for (Resource srcFile : originalFiles) {
                try (BufferedInputStream originalDataRead = new BufferedInputStream(srcFile.getInputStream(), BUFFER)) {
                    // A resource without a filename fails here. ZipOutputStream rejects a second
                    // entry with a name already used, so two resources with the same filename end
                    // the zipping with an exception.
                    ZipEntry entry = new ZipEntry(Objects.requireNonNull(srcFile.getFilename(), "Resource must have filename to be zipped"));
                    // Starting a new entry closes the previous one, so no explicit closeEntry is
                    // needed between files.
                    deflatingWrite.putNextEntry(entry);
                    while ((count = originalDataRead.read(data, 0, BUFFER)) != -1) {
                        deflatingWrite.write(data, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            throw ObjectUtil.toRuntimeEx(e);
        }
    }
}
