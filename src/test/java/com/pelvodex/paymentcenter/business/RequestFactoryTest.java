/*
 * Checks the HTTP path behind RequestFactory, HttpRequestFactory and PaymentHttpRequestUtil by
 * pointing the JVM's http.proxyHost and http.proxyPort at a local port. Requests to the example
 * host therefore land on a JDK HttpServer or on a closed port. One test decodes the posted form
 * and checks that the response body reaches onSuccess as a string. The other checks that a refused
 * connection reaches onFail, and that a request made without a callback throws nothing on its
 * worker thread.
 */
package com.pelvodex.paymentcenter.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.dao.factory.HttpRequestFactory;
import com.pelvodex.paymentcenter.util.PaymentHttpRequestUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The transport: a request through RequestFactory reaches the server behind the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		// Cleared even after a failure: system properties outlive the test and would send every
		// later request in the JVM to this port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Returns at once; the callback thread puts the outcome in the one-slot queue, and callers
	 * poll it with a timeout.
	 */
	private static BlockingQueue<Object[]> request(String url, String[] keys, String[] values) {
		final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(1);
		Context context = RuntimeEnvironment.getApplication();
		RequestFactory.createRequestFactory().request(context, url, keys, values, new ResponseCallBack() {
			@Override
			public void onSuccess(Object obj) {
				results.add(new Object[] { "success", obj });
			}

			@Override
			public void onFail(Object obj) {
				results.add(new Object[] { "fail", obj });
			}
		});
		return results;
	}

	@Test
	public void formFieldsReachTheServerAndItsBodyComesBack() throws Exception {
		final Map<String, String> received = new HashMap<String, String>();
		final String[] host = new String[1];
		// Port 0 lets the OS pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line holds the absolute URL, so the host the client
			// aimed at is visible in the request URI.
			host[0] = exchange.getRequestURI().getHost();
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			// Parses a URL-encoded form body: pairs split on &, key and value split on the first
			// =, and a key without = maps to an empty string.
			for (String pair : body.toString("UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				received.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			byte[] answer = "{\"status\":\"1\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		useProxy(server.getAddress().getPort());

		Object[] result = request("http://pay.payment.example/user/", new String[] { "a" }, new String[] { "statistical" })
				.poll(20, TimeUnit.SECONDS);

		assertNotNull(result);
		assertEquals("success", result[0]);
		assertEquals("{\"status\":\"1\"}", result[1]);
		assertEquals("pay.payment.example", host[0]);
		assertEquals("statistical", received.get("a"));
		// The transport adds these five fields besides the caller's own.
		for (String key : new String[] { "mobileinfo", "mychannel", "adchannel", "user_area", "user_name" }) {
			assertTrue(key, received.containsKey(key));
		}

		// PaymentHttpRequestUtil: a request without parameters carries the channels alone
		received.clear();
		// Runs on the calling thread and returns the body; with null keys and values, only the two
		// channel fields are posted.
		assertEquals("{\"status\":\"1\"}", new PaymentHttpRequestUtil().httpPostRequest(RuntimeEnvironment.getApplication(),
				"http://pay.payment.example/user/", null, null));
		assertEquals(2, received.size());
		assertTrue(received.containsKey("mychannel"));
		assertTrue(received.containsKey("adchannel"));
	}

	@Test
	public void noServerListeningCallsOnFail() throws Exception {
		// Binding port 0 and closing it again gives a port that is very likely free, so the
		// proxied connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		useProxy(port);

		Object[] result = request("http://pay.payment.example/user/", new String[] { "a" }, new String[] { "statistical" })
				.poll(20, TimeUnit.SECONDS);

		assertNotNull(result);
		assertEquals("fail", result[0]);

		// a request made without a callback fails quietly on its worker thread
		final BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<Throwable>();
		// The default handler is global to the JVM, so it is swapped in to catch anything thrown
		// on the worker thread and restored in finally.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			HttpRequestFactory.getHttpReqest().request(RuntimeEnvironment.getApplication(),
					"http://pay.payment.example/user/", new String[] { "a" }, new String[] { "statistical" }, null);
			// Five seconds with nothing caught counts as a quiet failure.
			assertNull(uncaught.poll(5, TimeUnit.SECONDS));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
