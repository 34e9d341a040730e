/*
 * A file data streamer whose every call throws UnsupportedOperationException.
 */
package cz.sollania.portaro.commons.io;

public class UnsupportingFileDataStreamer implements FileDataStreamer {

    @Override
    public void streamData(Long id, FileStreamReader reader) {
        throw new UnsupportedOperationException();
    }
}
