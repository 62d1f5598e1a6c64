// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The parts of a multipart/form-data body, in the order they are added.
 */
public class RequestParams {
	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

	/**
	 * A text part, sent as UTF-8 text/plain.
	 */
	public void addBodyParameter(String name, String value) {
		builder.addTextBody(name, value, ContentType.create("text/plain", StandardCharsets.UTF_8));
	}

	/**
	 * A binary file part of the given length. The caller gives no file name, so the part name is
	 * used as the file name (servers only treat a part with a file name as an uploaded file).
	 */
	public void addBodyParameter(String name, InputStream stream, final long length) {
		builder.addPart(name, new InputStreamBody(stream, ContentType.DEFAULT_BINARY, name) {
			@Override
			public long getContentLength() {
				return length;
			}
		});
	}

	/**
	 * @return the body built from the parts added so far
	 */
	public HttpEntity getEntity() {
		return builder.build();
	}
}
