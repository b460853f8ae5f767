/*
 * Runs an HttpServer on loopback, bound to port 0 so the system picks a free port; url builds
 * addresses from the bound port. One handler serves every path and counts every request, including
 * 404s, in requests. close opens the release latch before stopping, so a handler blocked on
 * /slow.mp3 can finish.
 */
package com.brirenex.audioplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves tracks on loopback: /track.mp3 and /other.mp3 as audio, /page.mp3 as a web page,
 * /slow.mp3 once {@link #release} is called, and 404 for any other path.
 */
public class TrackServer implements AutoCloseable {

	/**
	 * Every 200 response sends these same bytes, the page included; only Content-Type differs, so
	 * a MIME check is all that sets the page apart.
	 */
	static final byte[] AUDIO = "ID3 not really audio".getBytes();

	public final AtomicInteger requests = new AtomicInteger();
	public final CountDownLatch release = new CountDownLatch(1);
	private final HttpServer server;

	public TrackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			try {
				if (path.equals("/slow.mp3")) {
					// Waits at most 20 s, so a test that never releases still gets an answer.
					release.await(20, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the response is still sent.
				Thread.currentThread().interrupt();
			}
			boolean audio = path.equals("/track.mp3") || path.equals("/other.mp3") || path.equals("/slow.mp3");
			if (audio || path.equals("/page.mp3")) {
				exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html; charset=utf-8");
				// The exact length lets the client read the body to its end; the 404 passes -1 to
				// send no body.
				exchange.sendResponseHeaders(200, AUDIO.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(AUDIO);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		release.countDown();
		server.stop(0);
	}
}
