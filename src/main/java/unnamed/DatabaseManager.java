/*
 * One process-wide map, reached through shared. It is a plain HashMap with no locking, so callers
 * on different threads must coordinate their use of it.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloaded databases that are open, by file name; whoever deletes a file closes its handle
 * first.
 */
public class DatabaseManager {
	public static final DatabaseManager shared = new DatabaseManager();

	public final Map<String, SQLiteDatabase> openDatabases = new HashMap<String, SQLiteDatabase>();
}
