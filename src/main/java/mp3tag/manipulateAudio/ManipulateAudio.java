/*
 * Loads an MP3 file with mp3agic, keeps all of its raw bytes in memory, and cuts a chosen number
 * of bytes off its front and back. The constructor parses the file, reads the bytes and records
 * the length in seconds. makeManipulation writes the kept middle range to the temporary file of
 * the shared TemporaryFileHandler and recomputes the figures the getters report, and saveFile then
 * hands over to the handler's renameFile.
 */
package mp3tag.manipulateAudio;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import mp3tag.items.TemporaryFileHandler;

import org.apache.log4j.Logger;

public class ManipulateAudio {

	/**
	 * Filled once by the constructor and never changed, so every makeManipulation call cuts from
	 * the full file rather than from an earlier cut.
	 */
	private final byte[] audioBytes;

	private Mp3File mp3File;

	private float kilobytes;
	private float mp3FileLengthSeconds;

	private final TemporaryFileHandler temporaryFileHandler;
	private final Logger logger = Logger.getLogger(ManipulateAudio.class);

	public ManipulateAudio(TemporaryFileHandler temporaryFileHandler) throws IOException {

		try {
			logger.info("Load new mp3-File:" + temporaryFileHandler.getOriginalFile().getName());
			mp3File = new Mp3File(temporaryFileHandler.getOriginalFile());
		} catch (IOException | UnsupportedTagException | InvalidDataException e) {
			logger.error("Cannot create MP3-File", e);
			throw new IOException("Cannot create MP3-File", e);
		}
		FileInputStream fileInputStream = createFileInputStream(mp3File);
		audioBytes = mp3FileToBytes(fileInputStream);

		mp3FileLengthSeconds = mp3File.getLengthInSeconds();
		this.temporaryFileHandler = temporaryFileHandler;
	}

	/**
	 * Parses the float's decimal string rather than its binary value, so 2.95f becomes 2.95 and
	 * rounds half up to one decimal, giving 3.0.
	 */
	private static float round(float d) {
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(1, RoundingMode.HALF_UP);
		return bd.floatValue();
	}

	public void makeManipulation(float start, float end) {
		// The length shrinks by the removed bytes divided by the average byte rate: removing 1024
		// + 2048 bytes at 20000 bytes per second gives 3.0 kilobytes and 0.1536 seconds less.
		kilobytes = (start + end) / 1024;
		mp3FileLengthSeconds = mp3File.getLengthInSeconds() - ((start + end) / calculateBytesPerSeconds());

		// The casts drop any fraction, and the kept range runs from index start up to, but not
		// including, length minus end.
		byte[] filteredByteArray = Arrays.copyOfRange(audioBytes, (int) start, audioBytes.length - (int) end);
		try {
			temporaryFileHandler.writeContentToTemporaryFile(filteredByteArray);
		} catch (IOException e) {
			logger.error("Error Save Temporary File", e);
		}

	}

	public void saveFile() {
		try {
			temporaryFileHandler.renameFile();
			logger.info("Save manipulated audio");
		} catch (IOException e) {
			logger.error("Cannot save file", e);
		}
	}

	private FileInputStream createFileInputStream(Mp3File mp3File) {
		File file = new File(mp3File.getFilename());
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.error("Cannot create input stream", e);
		}
		return fileInputStream;
	}

	/**
	 * Copies the stream in 1024-byte chunks, and the try-with-resources also closes the file
	 * stream; on a read error the error is only logged and null is returned.
	 */
	private byte[] mp3FileToBytes(FileInputStream fileInputStream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		byte[] bytes = null;

		int read;
		try (BufferedInputStream in = new BufferedInputStream(fileInputStream)) {
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
			out.flush();
			bytes = out.toByteArray();
			out.close();
		} catch (IOException e) {
			logger.error("Cannot save file", e);
		}

		return bytes;
	}

	public int getAudioBytesLength() {
		return audioBytes.length;
	}

	public Mp3File getMp3File() {
		return mp3File;
	}

	/**
	 * Takes the average rate over the whole file with integer division: 4800000 bytes over 240
	 * seconds gives 20000.
	 */
	public long calculateBytesPerSeconds() {
		int bytes = getAudioBytesLength();
		long seconds = mp3File.getLengthInSeconds();
		return bytes / seconds;
	}

	public float getKilobytes() {
		return round(kilobytes);
	}

	public float getMp3FileLengthSeconds() {
		return mp3FileLengthSeconds;
	}

	public TemporaryFileHandler getTemporaryFileHandler() {
		return temporaryFileHandler;
	}

	/**
	 * Pads seconds below ten with a zero, so 125.7 seconds becomes 2 minutes and 5 seconds, shown
	 * as 2:05.
	 */
	public String getLengthFormatted() {

		int minutes = (int) (getMp3FileLengthSeconds() / 60f);
		int seconds = (int) (getMp3FileLengthSeconds() % 60);

		if (seconds < 10) {
			return minutes + ":0" + seconds;
		} else {
			return minutes + ":" + seconds;
		}
	}
}
