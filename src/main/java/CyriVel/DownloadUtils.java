package CyriVel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** Saves downloaded data to a file. */
final class DownloadUtils
{
	private DownloadUtils()
	{
	}

	/** Writes the data to the path: mode 2 replaces the file, another mode adds to its end. */
	static void save(ConnectionProperties connection, byte[] data, String path, int mode) throws ProcessingException
	{
		try {
			Files.write(Path.of(path), data, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				mode == 2 ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw ErrorFactory.wrap(e, "Unable to save the download to {0}: {1}", path, e.getMessage());
		}
	}
}
