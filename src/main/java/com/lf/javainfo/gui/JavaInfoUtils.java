package com.lf.javainfo.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Helpers that generate the property data and submit it to the collection service.
 */
public class JavaInfoUtils {

	/**
	 * Name of the default locale, sent with the data.
	 */
	public static final String LF_LOCALE = Locale.getDefault().toString();

	/**
	 * Generate the data: the system properties as properties XML.
	 * 
	 * @param appName
	 *            name of the application, stored as comment
	 * @return the XML in UTF-8
	 */
	public static byte[] generateData(String appName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			System.getProperties().storeToXML(out, appName, "UTF-8"); // NOI18N
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Post data to a web service.
	 * 
	 * @param url
	 *            address of the service
	 * @param data
	 *            data to post
	 * @return body of the answer
	 * @throws IOException
	 *             if the call fails or the status is not 200
	 * @throws InterruptedException
	 *             if the calling thread is interrupted while waiting for the answer
	 * @throws URISyntaxException
	 *             if the address is no valid URI
	 */
	public static byte[] callWebServiceByPOST(URL url, byte[] data)
			throws IOException, InterruptedException, URISyntaxException {
		HttpRequest request = HttpRequest.newBuilder(url.toURI())
				.header("Content-Type", "text/xml; charset=UTF-8") // NOI18N
				.POST(HttpRequest.BodyPublishers.ofByteArray(data)).build();
		HttpResponse<byte[]> response = HttpClient.newHttpClient().send(request,
				HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() != 200) {
			throw new IOException("HTTP status " + response.statusCode()); // NOI18N
		}
		return response.body();
	}

	/**
	 * Read the status text that the service answered.
	 * 
	 * @param response
	 *            body of the answer
	 * @return the trimmed text, "OK" if the data was taken, or null for an empty answer
	 */
	public static String checkResponse(byte[] response) {
		String status = new String(response, StandardCharsets.UTF_8).trim();
		return status.isEmpty() ? null : status;
	}
}
