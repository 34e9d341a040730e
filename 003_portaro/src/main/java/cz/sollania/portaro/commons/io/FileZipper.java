/*
 * Zips resources into an output stream; the default method adapts plain files by wrapping each in
 * a FileSystemResource and writing the archive to a target file.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.util.ListUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * A service for zipping files.
 */
public interface FileZipper {

    void zipFiles(Iterable<Resource> originalFiles, OutputStream os);

    /**
     * Zips files to the given target file.
     */
    default File zipFiles(Iterable<File> originalFiles, File targetFile) {
        try (FileOutputStream zipFileWrite = new FileOutputStream(targetFile)) {
            // Logs the count when the input is a Collection, otherwise the iterable itself.
            LoggerFactory.getLogger(getClass()).debug("Zipping {} files to {}", (originalFiles instanceof Collection<?> coll ? coll.size() : originalFiles), targetFile);
            // The output stream is closed by try-with-resources before the method returns, so the
            // archive is complete; an existing target is overwritten.
            zipFiles(ListUtil.convertStrict(originalFiles, FileSystemResource::new), zipFileWrite);
        } catch (IOException e) {
            // IOException from opening, zipping or closing becomes an unchecked exception.
            throw new RuntimeException("Cannot compress files (%s) to file %s".formatted(originalFiles, targetFile), e);
        }

        return targetFile;
    }
}
