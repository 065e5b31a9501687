/*
 * An immutable record that the downloader and the databases screen share for one database. Each
 * call to a fileNames helper returns a new array.
 */
package unnamed;

/**
 * A database to download: its files in the databases folder, the setting that says it is
 * downloaded (preferenceKey), the archive's path on the download server and the cache file the
 * archive is downloaded to.
 */
public class DatabaseInfo {
	public final DatabaseViewTags viewTags;
	/**
	 * Every name here must come out of the archive. Otherwise DatabaseDownloader's unpack fails
	 * the download and the database files are deleted.
	 */
	public final String[] fileNames;
	public final String preferenceKey, name, archivePath, cachePath, downloadedMessage;
	public final DatabaseExtras extra;

	public DatabaseInfo(DatabaseViewTags viewTags, String[] fileNames, String preferenceKey, String name,
			String archivePath, String cachePath, String downloadedMessage, DatabaseExtras extra) {
		this.viewTags = viewTags;
		this.fileNames = fileNames;
		this.preferenceKey = preferenceKey;
		this.name = name;
		this.archivePath = archivePath;
		this.cachePath = cachePath;
		this.downloadedMessage = downloadedMessage;
		this.extra = extra;
	}

	public static String[] nameDatabaseFiles() {
		return new String[] { "names.db" };
	}

	public static String[] tatoebaDatabaseFiles() {
		return new String[] { "tatoeba.db", "tatoeba_links.db" };
	}
}
