/*
 * Stand-in for the JavaInfo collection service, which can't be had here. It takes the properties
 * XML that the Submit button posts, stores it as a new file in its folder and answers "OK", or a
 * plain error text where the body is no properties XML or the file can't be stored.
 *
 * Start: java stubs/CollectionService.java [port] [folder]   (defaults: 8080, the current folder)
 */

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the collection service at JavaInfo.SERVLETURL.
 */
public class CollectionService {

	/**
	 * Start the service.
	 * 
	 * @param args
	 *            port and folder to store the data in
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final File folder = new File(args.length > 1 ? args[1] : "."); // NOI18N
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0); // NOI18N
		server.createContext("/javainfo", new HttpHandler() { // NOI18N

			/* (non-Javadoc)
			 * @see com.sun.net.httpserver.HttpHandler#handle(com.sun.net.httpserver.HttpExchange)
			 */
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String locale = query != null && query.startsWith("locale=") ? query.substring(7) : ""; // NOI18N
				byte[] body = exchange.getRequestBody().readAllBytes();
				String answer;
				try {
					Properties props = new Properties();
					props.loadFromXML(new ByteArrayInputStream(body));
					File file = File.createTempFile("javainfo-" + locale + "-", ".xml", folder); // NOI18N
					Files.write(file.toPath(), body);
					System.out.println("Stored " + props.size() + " properties, locale " + locale + ", in " + file); // NOI18N
					answer = "OK"; // NOI18N
				} catch (IOException e) {
					answer = "Not stored: " + e.getMessage(); // NOI18N
				}
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.out.println("Listening at http://localhost:" + port + "/javainfo, storing in " // NOI18N
				+ folder.getAbsolutePath());
	}
}
