/*
 * The body is one part: a boundary line, the headers from the FormFile, a blank line, the file's
 * raw bytes, then the closing boundary with a trailing "--". A status other than 200 throws;
 * otherwise the whole reply is read and returned as trimmed UTF-8 text.
 */
package com.norneren.client.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file as multipart/form-data and answers the body the server returns: the stored
 * file's URL.
 */
public class SocketHttpRequester {
	private static final String BOUNDARY = "----lemiFormBoundary7MA4YWxkTrZu0gW";

	public String post(String path, FormFile formFile) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// Connecting waits up to 10 seconds and each read up to 30.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.writeBytes("--" + BOUNDARY + "\r\n");
		// Encoded as UTF-8 because writeBytes keeps only the low byte of each char, which would
		// garble non-ASCII names.
		out.write(("Content-Disposition: form-data; name=\"" + formFile.getParameterName()
				+ "\"; filename=\"" + formFile.getFilename() + "\"\r\n").getBytes("UTF-8"));
		out.writeBytes("Content-Type: " + formFile.getContentType() + "\r\n\r\n");
		FileInputStream in = new FileInputStream(formFile.getFile());
		copy(in, out);
		in.close();
		// The leading CRLF ends the file data; the "--" after the boundary marks the last part.
		out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("upload failed: " + conn.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream is = conn.getInputStream();
		copy(is, body);
		is.close();
		conn.disconnect();
		// Trimmed so a trailing newline does not end up in the returned URL.
		return body.toString("UTF-8").trim();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// Copies in 8 KB chunks until read returns -1, writing only the bytes actually read.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
