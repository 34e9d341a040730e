package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implementation for {@link FileZipper} service
 */
public class FileZipperImpl implements FileZipper {

    private static final int BUFFER = 4096;

    @Override
    public void zipFiles(Collection<File> originalFiles, OutputStream zippedDataWrite) {
        // Closing the zip stream also closes the caller's output stream.
        try (ZipOutputStream deflatingWrite = new ZipOutputStream(new BufferedOutputStream(zippedDataWrite))) {
            byte[] data = new byte[BUFFER];

            // iterate over all files
            for (var srcFile : originalFiles) {
                try (BufferedInputStream originalDataRead = new BufferedInputStream(new FileInputStream(srcFile), BUFFER)) {
                    // ziped entry, named only by the file name
                    ZipEntry entry = new ZipEntry(srcFile.getName());
                    deflatingWrite.putNextEntry(entry);

                    // now write the content of the file to the ziped output stream
                    int count;
                    // Copies in blocks of BUFFER bytes until the end of the file.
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
