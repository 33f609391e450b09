/*
 * Stand-in for the ad servers the SDK calls (config, custom ads, counts, the web ad APIs): one
 * HTTP server on 127.0.0.1:80 that answers what a run or test gives it, from files or strings, and
 * records every request it receives. Not a real ad server; stubs/hosts points the servers' names
 * at it.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class AdServer {

	/** One request as received: "GET cfg.adsmogo.com/config?appid=...", its headers and body. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String uri;
		public final Headers headers;
		public final String body;

		Request(String method, String host, String uri, Headers headers, String body) {
			this.method = method;
			this.host = host;
			this.uri = uri;
			this.headers = headers;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + host + uri + (body.isEmpty() ? "" : " " + body);
		}
	}

	private static final class Answer {
		final String hostPrefix;
		final String uriPrefix;
		final int status;
		final byte[] body;
		final File file;

		Answer(String hostPrefix, String uriPrefix, int status, byte[] body, File file) {
			this.hostPrefix = hostPrefix;
			this.uriPrefix = uriPrefix;
			this.status = status;
			this.body = body;
			this.file = file;
		}
	}

	private final HttpServer server;
	private final List<Answer> answers = new ArrayList<Answer>();
	private final List<Request> received = new ArrayList<Request>();

	private AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static AdServer start() throws IOException {
		return new AdServer();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Answers requests whose host starts with hostPrefix and whose path and query start with
	 * uriPrefix; a later answer for the same request wins.
	 */
	public synchronized AdServer answer(String hostPrefix, String uriPrefix, int status, byte[] body) {
		answers.add(0, new Answer(hostPrefix, uriPrefix, status, body, null));
		return this;
	}

	public AdServer answer(String hostPrefix, String uriPrefix, int status, String body) {
		return answer(hostPrefix, uriPrefix, status, body.getBytes(StandardCharsets.UTF_8));
	}

	public AdServer answer(String hostPrefix, String uriPrefix, String body) {
		return answer(hostPrefix, uriPrefix, 200, body);
	}

	/** Answers with the file's content, read at each request. */
	public synchronized AdServer answer(String hostPrefix, String uriPrefix, File file) {
		answers.add(0, new Answer(hostPrefix, uriPrefix, 200, null, file));
		return this;
	}

	/** Drops the answers: every request gets 404 until new ones are given. */
	public synchronized void clearAnswers() {
		answers.clear();
	}

	/** The requests received so far whose host starts with hostPrefix. */
	public synchronized List<Request> received(String hostPrefix) {
		List<Request> list = new ArrayList<Request>();
		for (Request request : received) {
			if (request.host.startsWith(hostPrefix)) {
				list.add(request);
			}
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String uri = exchange.getRequestURI().toString();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		int status = 404;
		byte[] content = new byte[0];
		synchronized (this) {
			received.add(new Request(exchange.getRequestMethod(), host, uri,
					exchange.getRequestHeaders(), body.toString("UTF-8")));
			for (Answer answer : answers) {
				if (host.startsWith(answer.hostPrefix) && uri.startsWith(answer.uriPrefix)) {
					status = answer.status;
					content = answer.file != null ? Files.readAllBytes(answer.file.toPath()) : answer.body;
					break;
				}
			}
		}
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}
}
