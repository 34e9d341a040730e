/*
 * Callback that receives download progress as file name, total size, bytes so far, percentage and
 * speed. The nested implementation formats these into one message and logs it at info or debug
 * level, chosen by the constructor flag.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.file.FileUtils;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

public interface DownloadingProcessListener {

    void partTransferred(String filename, long filesize, long totalBytesTransferred, double percentage, double speed);


    @AllArgsConstructor
    @Slf4j
    class LoggingDownloadingProcessListener implements DownloadingProcessListener {

        private final boolean infoLevel;

        @Override
        public void partTransferred(String filename, long filesize, long totalBytesTransferred, double percentage, double speed) {
            // Sizes and the speed, cast to long, go through FileUtils.bytesToString. The
            // percentage is printed as a raw double, for example 50.0.
            var message = String.format("Downloaded %s%% of file %s (%s/%s in %s/s)",
                    percentage,
                    filename,
                    FileUtils.bytesToString(totalBytesTransferred),
                    FileUtils.bytesToString(filesize),
                    FileUtils.bytesToString((long) speed)
            );
            if (infoLevel) {
                log.info(message);
            } else {
                log.debug(message);
            }
        }

    }

}
