package com.zaltadex.splashscreen.client.dto.message;

/**
 * A splash-screen message: title, body and the body's MIME type ("text/plain" or "text/html").
 * GsonFactory picks the subclass from the "message_type" tag; each subclass gives its type.
 */
public abstract class Message {

	private String title;

	private String body;

	private String mimeType;

	public abstract MessageType getType();

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getMimeType() {
		return mimeType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Message other = (Message) obj;
		return equals(title, other.title) && equals(body, other.body) && equals(mimeType, other.mimeType);
	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
