/*
 * Builds, from one database's name, the strings the databases screen needs. The view tags are the
 * action word plus the name. The texts are formatted from string resources with the description,
 * the name and the size in megabytes.
 */
package unnamed;

import android.content.Context;

import com.brivorio.brivorio.R;

/**
 * The tags that find one database's views on the databases screen (unique per database), and the
 * texts that the screen shows for it. checkboxName is the language whose checkbox the item has, or
 * null for a database without one.
 */
public class DatabaseViewTags {
	public final String downloadTag, cancelTag, deleteTag, progressTag, descriptionTag, checkboxTag;
	public final String description, downloadTitle, downloadMessage, deleteTitle, deleteMessage;

	public DatabaseViewTags(Context context, String description, String name, int sizeMb, String checkboxName) {
		// Tags stay unique only while names are unique. For example, the name "names" gives
		// "download names" and "progress names"; DatabaseDownloader finds the bar by the second.
		downloadTag = "download " + name;
		cancelTag = "cancel " + name;
		deleteTag = "delete " + name;
		progressTag = "progress " + name;
		descriptionTag = "description " + name;
		checkboxTag = checkboxName == null ? null : context.getString(R.string.checkbox_tag, checkboxName);
		this.description = context.getString(R.string.database_description, description, sizeMb);
		downloadTitle = context.getString(R.string.download_title);
		downloadMessage = context.getString(R.string.download_message, name, sizeMb);
		deleteTitle = context.getString(R.string.database_delete_title);
		deleteMessage = context.getString(R.string.database_delete_message, name);
	}
}
