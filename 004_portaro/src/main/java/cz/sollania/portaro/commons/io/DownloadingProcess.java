package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.file.FileUtils;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents actual downloading file process
 * 
 */
public class DownloadingProcess implements CopyStreamListener {

	private static final Logger logger = LoggerFactory
			.getLogger(DownloadingProcess.class);

	// rychlost se spocte v danem intervalu (milisekundach)
	private static final int PERIOD = 200;

	private DownloadingProcessListener downloadingProcessListener = null;

	private String filename;
	private String destinationFilePath;
	private long filesize;
	private double percentage;
	private double speed;
	private long totalBytesTransferred;

	private long lastMeasurementTime; // v milisekundach

	private boolean finished = false;

	private Exception error;


	/**
	 * @param downloadingProcessListener the downloadingProcessListener to be notified
	 */
	public void setDownloadingProcessListener(DownloadingProcessListener downloadingProcessListener) {
		this.downloadingProcessListener = downloadingProcessListener;
	}


	/**
	 * Resetuje se objekt pro novy soubor
	 *
	 * @param filename the filename to set
	 * @param fileSize size of given file
	 * @param destinationFilePath path where the file is saved
	 */
	public void setDownloadingFile(String filename, long fileSize, String destinationFilePath) {
		this.filename = filename;
		this.filesize = fileSize;
		this.destinationFilePath = destinationFilePath;
		this.percentage = 0;
		this.speed = 0.0d;
		this.totalBytesTransferred = 0;
		setLastMeasurementToNow();
	}

	private void setLastMeasurementToNow() {
		this.lastMeasurementTime = System.currentTimeMillis();
	}

	/**
	 * @param bytesTransferredInPeriod the totalBytesTransferred to set
	 * @param periodStartTime start time of actual period
	 */
	private void setSpeed(long bytesTransferredInPeriod, long periodStartTime) {
		long elapsedTime = System.currentTimeMillis() - periodStartTime;
		double elapsedTimeSeconds = ((double)elapsedTime) / 1000;
		// Bytes per second over the period, e.g. 50000 bytes in 200 ms gives 250000; a zero
		// elapsed time yields Double.MAX_VALUE instead of dividing by zero.
		this.speed = ((elapsedTime != 0) ? (((double)bytesTransferredInPeriod) / elapsedTimeSeconds) : Double.MAX_VALUE); // v bytech za sekundu
	}

	/**
	 * Nastavi pocet prenesenych bytu a z nej spocte procenta (-1 pri nezname velikosti souboru).
	 */
	private void setTransferredBytes(long totalBytesTransferred) {
		this.totalBytesTransferred = totalBytesTransferred;
		// Percentage is capped at 100; e.g. 150 of 1000 bytes gives 15, and a size of 0 or less
		// gives -1.
		this.percentage = Math.min((filesize <= 0) ? -1 : ((100L * totalBytesTransferred) / filesize), 100L);
	}

	@Override
	public void bytesTransferred(CopyStreamEvent event) {
		// nepouziva se
	}

	@Override
	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		long currentTime = System.currentTimeMillis();
		// Completion is detected only when the running total equals the declared size exactly; an
		// unknown or wrong size never finishes here.
		boolean lastChunkTransferred = (totalBytesTransferred == filesize);
		// Progress is recomputed and reported at most once per PERIOD milliseconds, but always on
		// the last chunk.
		if ((currentTime - this.lastMeasurementTime > PERIOD) || lastChunkTransferred) {
			// Must be read before setTransferredBytes overwrites the previous total.
			long bytesTransferredInPeriod = totalBytesTransferred - this.totalBytesTransferred;

			setTransferredBytes(totalBytesTransferred);
			setSpeed(bytesTransferredInPeriod, this.lastMeasurementTime);

			// Reset after computing speed, because setSpeed measures from the previous measurement
			// time.
			setLastMeasurementToNow();

			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Downloading %s into %s: transfered %d of %sMB (%s%%)", this.filename, this.destinationFilePath, FileUtils.toMB(totalBytesTransferred), FileUtils.toMB(filesize), Math.round(this.percentage)));
			}

			if (this.downloadingProcessListener != null) {
				this.downloadingProcessListener.partTransferred(this.filename, this.filesize, getTotalBytesTransferred(), getPercentage(), getDownloadingSpeed());
			}
		}

		if (lastChunkTransferred) {
			finish();
			if (logger.isInfoEnabled()) {
				logger.info(String.format("Finished downloading %s into %s (file size %s)", this.filename, this.destinationFilePath, FileUtils.bytesToString(filesize)));
			}
		}
	}

	public String getFilename() {
		return this.filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getDestinationFilePath() {
		return destinationFilePath;
	}

	public String getFilesizeReadableString() {
		return FileUtils.bytesToString(getFilesize());
	}

	/**
	 * Returns percentage (0 to 100, -1 if file size is unknown)
	 */
	public double getPercentage() {
		return this.percentage;
	}

	/**
	 * Returns speed of file transfer actually
	 * @return speed in bytes per second
	 */
	public double getDownloadingSpeed() {
		return speed;
	}

	public long getTotalBytesTransferred() {
		return totalBytesTransferred;
	}

	/**
	 * Returns {@code true} if actual downloading was finished
	 * @return {@code true} if actual downloading was finished
	 */
	public boolean isFinished() {
		return this.finished;
	}

	/**
	 * Sets flag, that downloading is over.
	 */
	public void finish() {
		this.finished = true;

		// Forces the totals to the full size, so the percentage reads 100 when the size is known.
		setTransferredBytes(filesize);
	}

	/**
	 * Marks the process finished without touching the byte counters, which keep their last
	 * reported values.
	 */
	public void finishByError(Exception e) {
		this.finished = true;
		this.error = e;
	}

	public Exception getError() {
		return this.error;
	}

}
