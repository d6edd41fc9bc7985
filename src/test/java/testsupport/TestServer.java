package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowLooper;

import swiftcloud.stub.StubServer;
import unnamed.AccountProvider;
import unnamed.ApiRequest;

/**
 * Runs the stub SwiftCloud server in the test JVM and points the app at it. Call {@link #start()}
 * in each test's @Before: Robolectric makes a new application (and preferences) per test.
 */
public final class TestServer {

	/** The seed user with messages and a basket of three suppliers (1002 needs PO approval, 1003 has nothing). */
	public static final String USER_ID = "1001";

	private static StubServer server;

	private TestServer() {
	}

	/** Starts the server once per JVM, resets it to the seed data, and signs the app in as {@link #USER_ID}. */
	public static StubServer start() {
		return start(USER_ID);
	}

	public static synchronized StubServer start(String userId) {
		if (server == null) {
			server = StubServer.start(0);
		}
		server.reset();
		SwiftCloudApplication app = SwiftCloudApplication.getInstance();
		app.serviceUrl = "http://127.0.0.1:" + server.port() + "/swiftcloud";
		new AccountProvider(app).saveValue("userId", userId);
		return server;
	}

	/** Resets the server to its seed data as edit changes it (the next start() reads the seed file again). */
	public static void reseed(Consumer<JsonObject> edit) throws IOException {
		String seedFile = System.getProperty("stub.seed", "stubs/server/seed.json");
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(seedFile))).getAsJsonObject();
		edit.accept(seed);
		Path file = Files.createTempFile("seed", ".json");
		Files.writeString(file, seed.toString());
		System.setProperty("stub.seed", file.toString());
		try {
			server.reset();
		} finally {
			System.setProperty("stub.seed", seedFile);
			Files.delete(file);
		}
	}

	/** Runs the main looper's due tasks until cond holds; fails the test after 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				fail("interrupted while waiting");
			}
		}
	}

	/** Gives replies that no condition waits for time to arrive, then runs the main looper's due tasks. */
	public static void settle() throws InterruptedException {
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
	}

	/** The messages the server holds for {@link #USER_ID}, as NotifyList answers them. */
	public static JsonArray messages() throws IOException {
		List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("p_module", "NotifyList"),
				new BasicNameValuePair("p_usr_id", USER_ID));
		return JsonParser.parseString(ApiRequest.post(pairs)).getAsJsonObject().getAsJsonArray("messages");
	}

	/** The read flag the server holds for a message of {@link #USER_ID}, null when it has no such message. */
	public static String readFlag(String id) throws IOException {
		for (JsonElement m : messages()) {
			if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
				return m.getAsJsonObject().get("read").getAsString();
			}
		}
		return null;
	}
}
