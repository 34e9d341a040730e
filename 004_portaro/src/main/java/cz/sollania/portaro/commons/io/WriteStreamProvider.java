/*
 * Sets a target filename and supplies the output stream to write into.
 */
package cz.sollania.portaro.commons.io;

import java.io.OutputStream;

public interface WriteStreamProvider {

    void setFilename(String filename);

    OutputStream getStream();
}
