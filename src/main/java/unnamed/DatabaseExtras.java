/*
 * The only kind, read from DatabaseInfo.extra.
 */
package unnamed;

/**
 * Marks a database that is more than a plain set of files to download.
 */
public enum DatabaseExtras {
	TATOEBA
}
