/*
 * Starts a file download with a progress listener and exposes the current download process.
 */
package cz.sollania.portaro.commons.io;

public interface BigFileTransferer {
    void startDownloadingFile(String directory, String dstFilePath, DownloadingProcessListener downloadingProcessListener);
    DownloadingProcess getCurrentDownloadingProcess();
}
