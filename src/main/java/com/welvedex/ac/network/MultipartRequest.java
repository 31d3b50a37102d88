/*
 * Builds a multipart/form-data upload for Volley. The constructor fixes one boundary,
 * getBodyContentType puts it in the header, and getBody uses the same boundary to write every text
 * part, then every file part, then the closing delimiter. The reply bytes are decoded as text with
 * the charset named in the response headers and passed to the listener on delivery.
 */
package com.welvedex.ac.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends its params as a multipart/form-data body, files as image/jpeg parts, and hands the reply
 * on as text.
 */
public class MultipartRequest extends Request<String> {
	/**
	 * Final and set once per request, so the header and the body always name the same boundary.
	 */
	private final String mBoundary = "----" + System.currentTimeMillis();
	private final Listener<String> mListener;
	private final MultipartRequestParams mParams;

	public MultipartRequest(int method, String url, Listener<String> listener,
			ErrorListener errorListener, MultipartRequestParams params) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
		// Volley's policy with a 30 second timeout, no retries and a backoff multiplier of 1, so
		// an upload is never sent a second time.
		setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
		setShouldCache(false);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// Falls back to the platform default charset only when the named charset is not
			// supported.
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> entry : mParams.getStringParams().entrySet()) {
				write(body, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
			}
			// Every file part is labelled image/jpeg whatever the file holds, and its bytes are
			// copied 8 KB at a time.
			for (Map.Entry<String, File> entry : mParams.getFileParams().entrySet()) {
				write(body, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n");
				InputStream in = new FileInputStream(entry.getValue());
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				// Each part's data has to end with CRLF before the next delimiter line.
				write(body, "\r\n");
			}
			// The delimiter with two trailing dashes closes the body, so no part may come after
			// it.
			write(body, "--" + mBoundary + "--\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		// Part headers and text values are always encoded as UTF-8.
		out.write(text.getBytes("UTF-8"));
	}
}
