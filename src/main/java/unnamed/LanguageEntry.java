/*
 * Base record of a language's display name and the string resource id of its selection setting,
 * both fixed at construction.
 */
package unnamed;

/**
 * A dictionary language as the databases screen lists it: its name, and the string resource
 * naming the setting that tells whether it is selected.
 */
public class LanguageEntry {
	public final String name;
	public final int preferenceKey;

	public LanguageEntry(String name, int preferenceKey) {
		this.name = name;
		this.preferenceKey = preferenceKey;
	}
}
