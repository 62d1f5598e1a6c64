// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests with a multipart body on a background thread and reports to a RequestCallBack on
 * the main thread.
 */
public class HttpUtils {

	/**
	 * Sends the parts of params as multipart/form-data. The response body is read as UTF-8 text.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(callBack::onStart);
		// Each call starts its own thread, unlike xUtils 2, which runs requests on a shared thread
		// pool.
		new Thread(() -> {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod(method.name());
				HttpEntity entity = params.getEntity();
				final long total = entity.getContentLength();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				if (total >= 0) {
					conn.setFixedLengthStreamingMode(total);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				try (OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
					private long current;

					@Override
					public void write(int b) throws IOException {
						out.write(b);
						progress(1);
					}

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						progress(len);
					}

					private void progress(int written) {
						current += written;
						final long now = current;
						// Every write posts an onLoading call, unlike xUtils 2, which spaces
						// progress calls by the callback's rate.
						mainHandler.post(() -> callBack.onLoading(total, now, true));
					}
				}) {
					entity.writeTo(out);
				}
				int status = conn.getResponseCode();
				if (status < 300) {
					final String body = readText(conn.getInputStream());
					mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>(body)));
				} else {
					final HttpException error = new HttpException(status + " " + conn.getResponseMessage());
					mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
				}
			} catch (IOException e) {
				final HttpException error = new HttpException(e);
				mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}

	private static String readText(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toString(StandardCharsets.UTF_8.name());
		}
	}
}
