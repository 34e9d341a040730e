package cz.sollania.portaro.commons.io;

public interface FileDataStreamer {

    /**
     * Streams file data to FileStreamReader
     *
     * @param id unique identifier of file data in this streamer
     * @param reader reader of data
     */
    void streamData(Long id, FileStreamReader reader);

}
