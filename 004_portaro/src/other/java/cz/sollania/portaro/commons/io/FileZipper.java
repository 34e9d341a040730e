/*
 * Contract for writing a collection of files as a zip archive.
 */
package cz.sollania.portaro.commons.io;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;

public interface FileZipper {

    void zipFiles(Collection<File> originalFiles, OutputStream zippedDataWrite);

}
