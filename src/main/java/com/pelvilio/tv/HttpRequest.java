/*
 * Runs one HTTP request at a time on behalf of the native object named by tag. Callers add headers
 * and then call start, which parses the URL and runs a RequestTask off the main thread. Body
 * chunks go to handleData as they are read; at the end each header value goes to handleHeader and
 * the status goes to handleCompletion. reset cancels the running task and drops all settings.
 */
package com.pelvilio.tv;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
	/**
	 * Set by setupCache and copied into each new RequestParams by reset, so only requests reset
	 * after setupCache carry it.
	 */
	private static String userAgent;
	private long tag;
	private RequestTask task;
	private RequestParams request;

	public HttpRequest(long tag) {
		this.tag = tag;
		reset();
	}

	public void addHeader(String name, String value) {
		request.headers.put(name, value);
	}

	private native void handleHeader(String name, String value);

	private native void handleData(byte[] data, int length);

	private native void handleCompletion(int status);

	public void reset() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		request = new RequestParams();
		request.headers = new HashMap<String, String>();
		if (userAgent != null)
			request.headers.put("User-Agent", userAgent);
	}

	private static class RequestParams {
		URL url;
		String method;
		Map<String, String> headers;
		String body;
		boolean allowCache;
	}

	private class HttpResponse {
		int statusCode;
		Map<String, List<String>> headers;
	}

	private class DataChunk {
		byte[] bytes;
		int count;
	}

	private class RequestTask extends
			AsyncTask<RequestParams, DataChunk, HttpResponse> {
		@Override
		protected HttpResponse doInBackground(RequestParams... params) {
			RequestParams request = params[0];
			HttpURLConnection c = null;
			try {
				try {
					c = (HttpURLConnection) request.url.openConnection();
					c.setRequestMethod(request.method);
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					c.setDoInput(true);
					for (Map.Entry<String, String> h : request.headers
							.entrySet())
						c.setRequestProperty(h.getKey(), h.getValue());
					if (!request.allowCache)
						c.addRequestProperty("Cache-Control", "no-cache");
					if (request.body != null && request.body.length() > 0) {
						c.setDoOutput(true);
						c.getOutputStream().write(request.body.getBytes());
					}
					DataChunk chunk;
					// When getErrorStream returns a stream, the error body is read in place of the
					// normal one and delivered the same way.
					InputStream in = c.getErrorStream();
					if (in == null)
						in = c.getInputStream();
					for (;;) {
						if (isCancelled())
							break;
						chunk = new DataChunk();
						// A fresh 64 KiB buffer per chunk, because published chunks are handled
						// later on the main thread and a reused buffer could be overwritten first.
						chunk.bytes = new byte[65536];
						chunk.count = in.read(chunk.bytes);
						if (chunk.count <= 0)
							break;
						publishProgress(chunk);
					}
					HttpResponse response = new HttpResponse();
					response.statusCode = c.getResponseCode();
					response.headers = c.getHeaderFields();
					return response;
				} catch (IOException e) {
					// On IOException the response has status 0 and no headers, so completion
					// reports 0.
					return new HttpResponse();
				}
			} finally {
				if (c != null)
					c.disconnect();
			}
		}

		@Override
		protected void onProgressUpdate(DataChunk... data) {
			// Callbacks run on the main thread; the task == this check drops output from a task
			// that reset or a later start has replaced.
			if (task == this)
				handleData(data[0].bytes, data[0].count);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (task != this)
				return;
			task = null;
			// Headers are passed one value per call, after all data, skipping the null key that
			// holds the status line.
			if (result.headers != null)
				for (Map.Entry<String, List<String>> h : result.headers
						.entrySet())
					for (String v : h.getValue())
						if (h.getKey() != null)
							handleHeader(h.getKey(), v);
			handleCompletion(result.statusCode);
		}
	}

	public void start(String method, String uri, String body, boolean allowCache) {
		try {
			request.url = new URL(uri);
		} catch (MalformedURLException e) {
			return;
		}
		request.method = method;
		request.body = body;
		request.allowCache = allowCache;
		task = new RequestTask();
		task.execute(request);
	}

	public static void setupCache(Context c, String appName, String appVersion,
			String overrideCache) {
		try {
			StringBuilder ua = new StringBuilder();
			ua.append(appName).append("/").append(appVersion).append(".")
					.append(overrideCache).append(" (");
			if (Build.VERSION.RELEASE != null)
				ua.append("Android ").append(Build.VERSION.RELEASE);
			if (Build.MODEL != null)
				ua.append("; ").append(Build.MODEL);
			ua.append(")");
			userAgent = ua.toString();
			File httpCacheDir = new File(c.getCacheDir(), "http");
			// Installs a 1 MiB (1048576 byte) response cache in the http folder of the cache dir;
			// a failure is only logged, and the user agent is already set by then.
			HttpResponseCache.install(httpCacheDir, 1024 * 1024);
		} catch (IOException e) {
			Log.i("TV", "HTTP response cache installation failed:" + e);
		}
	}

}
