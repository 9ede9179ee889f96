/*
 * Sends one hand-built multipart/form-data POST and returns the response body, read as UTF-8 and
 * then URL-decoded. Text params are written first, then each file as an octet-stream part named by
 * its map key and carrying the file's own name, then the closing boundary. params must not be
 * null; files may be. A non-200 status, or a read error while copying a file, disconnects and
 * throws IOException.
 */
package com.dalradex.updownload;

import com.dalradex.server.WebPostAndroidWorker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

/**
 * Posts form fields and optional files as multipart/form-data; each file part is named by its key.
 */
public class UploadFiles {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// A random UUID is unlikely to appear inside any field or file, which is what a boundary
		// needs.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(WebPostAndroidWorker.REQUEST_TIMEOUT);
		conn.setReadTimeout(WebPostAndroidWorker.REQUEST_TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each part is "--boundary", its headers, a blank line, the value and CRLF; the CRLF
			// before the next "--" ends the value.
			String part = PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
					+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
					+ entry.getValue() + LINE_END;
			out.write(part.getBytes("UTF-8"));
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				String head = PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
						+ file.getValue().getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END;
				out.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.getValue());
				try {
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} catch (IOException e) {
					conn.disconnect();
					throw e;
				} finally {
					in.close();
				}
				// The CRLF after the file bytes ends this part before the next boundary line.
				out.write(LINE_END.getBytes());
			}
		}
		// "--boundary--" marks the end of the body.
		out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
		out.flush();
		out.close();

		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("http " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		// URL-decoding turns any "+" in the response into a space and %XX sequences into
		// characters.
		return URLDecoder.decode(body.toString("UTF-8"), "utf-8");
	}
}
