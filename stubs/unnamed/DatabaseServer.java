// Stand-in for the download server of the dictionary archives (outside the app): a small HTTP
// server on 127.0.0.1 for runs and tests; see the class comment.
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the download server of the database archives, which is outside the app (the app
 * finds it at the "download address" setting, by default http://127.0.0.1:Brivorio_main.port/).
 * Serves over HTTP on 127.0.0.1 each archive added with addArchive: a zip of small SQLite
 * databases that it builds (one table, entries, holding the archive's path); any other path is
 * 404. While hold() is in force, each archive's second half is kept back until release(), so that
 * a download can be seen running.
 */
public class DatabaseServer {
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, byte[]> archives = new ConcurrentHashMap<String, byte[]>();
	private final File workDir;
	private volatile CountDownLatch held;

	/**
	 * Starts serving on the port (0: any free one, see getPort()); workDir holds the files built.
	 */
	public DatabaseServer(int port, File workDir) throws IOException {
		this.workDir = workDir;
		workDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Serves at path (e.g. "French.zip") a zip of the named SQLite databases.
	 */
	public void addArchive(String path, String... fileNames) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String fileName : fileNames) {
			File file = new File(workDir, fileName);
			file.delete();
			SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
			database.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY, source TEXT)");
			ContentValues values = new ContentValues();
			values.put("source", path);
			database.insert("entries", null, values);
			database.close();
			zip.putNextEntry(new ZipEntry(fileName));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					zip.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			zip.closeEntry();
			file.delete();
		}
		zip.close();
		archives.put(path, bytes.toByteArray());
	}

	public void hold() {
		held = new CountDownLatch(1);
	}

	public void release() {
		CountDownLatch latch = held;
		held = null;
		if (latch != null) {
			latch.countDown();
		}
	}

	public void stop() {
		release();
		server.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] archive = archives.get(exchange.getRequestURI().getPath().substring(1));
		try {
			if (archive == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.sendResponseHeaders(200, archive.length);
			OutputStream out = exchange.getResponseBody();
			out.write(archive, 0, archive.length / 2);
			out.flush();
			// The latch is read only after the first half is flushed, so hold() takes effect even
			// for a response already under way; release() and stop() count the latch down, which
			// lets every waiting response finish.
			CountDownLatch latch = held;
			if (latch != null) {
				latch.await();
			}
			out.write(archive, archive.length / 2, archive.length - archive.length / 2);
			out.close();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			exchange.close();
		}
	}
}
