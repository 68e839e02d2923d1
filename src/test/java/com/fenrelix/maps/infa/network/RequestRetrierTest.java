/*
 * Tests RequestRetrier, RequestStore, NtwrkAlarm and a connectivity broadcast receiver under
 * Robolectric against a local HTTP server. Each test sends or stores PendingRequest objects, then
 * checks the server's received list and the stored rows. Asynchronous results are polled through
 * await, which idles the main looper so posted callbacks run. Network state is switched by
 * replacing the shadow ConnectivityManager's active network info.
 */
package com.fenrelix.maps.infa.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RequestRetrierTest {

	private Application app;
	private ConnectivityManager cm;
	private NetworkInfo online;
	private HttpServer server;
	/** Bodies the server got, each as "path body". */
	private final List<String> received = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The starting network info is kept so that setOnline(true) can restore it;
		// setOnline(false) sets null, which NetworkUtils treats as offline.
		online = cm.getActiveNetworkInfo();
		// "/ok" answers 200 with the body it got under "got"; any other path answers 500.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The reply wraps the raw request body as a JSON value, so the body must itself be valid
		// JSON: a body of {"n":1} yields {"got":{"n":1}}.
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			received.add(path + " " + body);
			byte[] reply = ("{\"got\":" + body + "}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(path.equals("/ok") ? 200 : 500, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		// Port 0 in setUp lets the system pick a free port, so the real port is read back from the
		// running server.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Writes a persistent row straight into the store with a preset attempt count, without sending
	 * anything, so retry and replay paths start from a known count.
	 */
	private void stored(String path, int n, int attempts) throws Exception {
		PendingRequest req = new PendingRequest(url(path), new JSONObject().put("n", n), true);
		req.setAttempts(attempts);
		new RequestStore(app).saveRequest(req);
	}

	private List<PendingRequest> rows() {
		return new RequestStore(app).getAllRequests();
	}

	/**
	 * Polls up to 500 times with a 20 ms sleep, about 10 seconds in all, idling the main looper on
	 * each pass; if the condition is still false it fails with "timed out".
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private void setOnline(boolean on) {
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	@Test
	public void sendsPostAndHandsReplyToCallback() throws Exception {
		AtomicReference<JSONObject> reply = new AtomicReference<>();
		new RequestRetrier().sendRequest(app,
				new PendingRequest(url("/ok"), new JSONObject().put("n", 1), true), reply::set);

		await(() -> reply.get() != null);
		assertEquals(List.of("/ok {\"n\":1}"), received);
		assertEquals(1, reply.get().getJSONObject("got").getInt("n"));
		assertTrue(rows().isEmpty());
	}

	@Test
	public void failedSendStoresOnlyPersistentRequestWithOneMoreAttempt() throws Exception {
		// The non-persistent failure is sent and awaited first, so the later single-row check
		// shows that it was never stored.
		new RequestRetrier().sendRequest(app, new PendingRequest(url("/fail"), new JSONObject().put("n", 1), false), null);
		await(() -> received.size() == 1);
		PendingRequest req = new PendingRequest(url("/fail"), new JSONObject().put("n", 2), true);
		req.setAttempts(2);
		new RequestRetrier().sendRequest(app, req, null);

		await(() -> !rows().isEmpty());
		List<PendingRequest> rows = rows();
		assertEquals(1, rows.size());
		// The stored attempt count is one more than the 2 set before sending.
		assertEquals(3, rows.get(0).getAttempts());
		assertEquals(url("/fail"), rows.get(0).getUrl());
		assertEquals(2, rows.get(0).getBody().getInt("n"));
	}

	@Test
	public void offlineStoresPersistentRequestUnsentWithSameAttempts() throws Exception {
		setOnline(false);
		PendingRequest req = new PendingRequest(url("/ok"), new JSONObject().put("n", 1), true);
		req.setAttempts(4);
		new RequestRetrier().sendRequest(app, req, null);
		new RequestRetrier().sendRequest(app, new PendingRequest(url("/ok"), new JSONObject(), false), null);

		// Rows are read without await, so the test expects offline storing to be finished by the
		// time sendRequest returns, and the non-persistent request to leave no row.
		List<PendingRequest> rows = rows();
		assertEquals(1, rows.size());
		assertEquals(4, rows.get(0).getAttempts());
		assertTrue(received.isEmpty());
	}

	@Test
	public void retryResendsRowsUnderSixAttemptsAndDropsTheRest() throws Exception {
		// Attempts of 0 and 5 are under six and get resent; the row with 6 is dropped unsent. The
		// /fail row fails again and comes back with 6 attempts.
		stored("/ok", 1, 0);
		stored("/fail", 2, 5);
		stored("/ok", 3, 6);

		new RequestRetrier().retryStoredRequests(app);

		await(() -> rows().size() == 1);
		// The two resends may arrive in either order, so a set is compared; the size check rules
		// out a duplicate send.
		assertEquals(Set.of("/ok {\"n\":1}", "/fail {\"n\":2}"), Set.copyOf(received));
		assertEquals(2, received.size());
		PendingRequest back = rows().get(0);
		assertEquals(2, back.getBody().getInt("n"));
		assertEquals(6, back.getAttempts());
	}

	@Test
	public void storeSavesListsAndDeletesRows() throws Exception {
		RequestStore store = new RequestStore(app);
		stored("/a", 1, 2);
		stored("/b", 2, 0);

		List<PendingRequest> rows = store.getAllRequests();
		assertEquals(2, rows.size());
		PendingRequest first = rows.get(0);
		assertEquals(2, first.getAttempts());
		assertEquals(url("/a"), first.getUrl());
		assertEquals(1, first.getBody().getInt("n"));

		assertTrue(store.deleteRequest(first.getId()));
		assertFalse(store.deleteRequest(first.getId()));
		assertEquals(List.of(url("/b")), store.getAllRequests().stream().map(PendingRequest::getUrl).toList());
		// Also checks that the store creates a database under the name "noway".
		assertTrue(List.of(app.databaseList()).contains("noway"));
	}

	private void connectivityBroadcast(boolean connected) {
		// The network state is set before broadcasting, so a receiver that checks connectivity
		// sees the new state; idling then delivers the broadcast.
		setOnline(connected);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reconnectBroadcastReplaysOnceUntilReArmed() throws Exception {
		connectivityBroadcast(false);
		stored("/ok", 1, 0);
		connectivityBroadcast(true);
		await(() -> received.size() == 1 && rows().isEmpty());

		stored("/ok", 2, 0);
		// A second connected broadcast without a disconnect in between must not replay, so the row
		// is checked right away without await.
		connectivityBroadcast(true);
		assertEquals(1, rows().size());

		// A disconnected broadcast re-arms the receiver, so the next connected one replays the
		// waiting row.
		connectivityBroadcast(false);
		connectivityBroadcast(true);
		await(() -> received.size() == 2 && rows().isEmpty());
		assertEquals("/ok {\"n\":2}", received.get(1));
	}

	@Test
	public void alarmReplaysOnlyWhenOnline() throws Exception {
		stored("/ok", 1, 0);
		int id = rows().get(0).getId();
		setOnline(false);
		// An explicit intent delivers straight to NtwrkAlarm; offline, the row must stay with the
		// same id.
		app.sendBroadcast(new Intent(app, NtwrkAlarm.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(id), rows().stream().map(PendingRequest::getId).toList());

		setOnline(true);
		app.sendBroadcast(new Intent(app, NtwrkAlarm.class));
		await(() -> received.size() == 1 && rows().isEmpty());
	}
}
