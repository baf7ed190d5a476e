/*
 * Holds one wiki document (type, title, version, raw text) together with an HTML form of the text
 * that is computed once at construction. Formatting wraps the text in html tags, adds a fixed
 * width parameter to image sources, and turns pre/code blocks into paragraphs that keep the code
 * class. Equality and hashing use only title, type and version, so two documents that differ only
 * in content are treated as the same.
 */
package com.dalralix.dds2.greed.service.wiki;

import java.io.Serializable;

public class WikiRawDocument implements Serializable {

	private static final long serialVersionUID = 1254192018783972369L;
	private static final String HTML_BODY_PATTERN = "<html>%s</html>";
	/**
	 * Groups 1–3 keep the original whitespace, group 4 and group 6 keep the quote characters, and
	 * group 5 is the source URL.
	 */
	private static final String IMAGE_WIDTH_REGEX = "<img(\\s*?)src(\\s*?)=(\\s*?)([\"'])(.+?)([\"'])";
	/**
	 * Group 6 is the code class and group 8 the code body; because `.` does not match line
	 * terminators without DOTALL, a code body that spans lines does not match and is left
	 * unchanged.
	 */
	private static final String PRE_TAG_REGEX = "<pre>(\\s*?)<code(\\s*?)class(\\s*?)=(\\s*?)([\"'])(.+?)([\"'])>(.+?)</code></pre>";
	private static final String CONTENT_WIDTH = String.valueOf(735);
	/**
	 * For example `<img src="a.png"` becomes `<img src="a.png?width=735"`, with the quote
	 * characters and whitespace copied back from the capture groups.
	 */
	private static final String IMAGE_WIDTH_REPLACEMT = String.format("<img$1src$2=$3$4$5?width=%s$6", CONTENT_WIDTH);
	/**
	 * `<pre><code class="java">x</code></pre>` becomes `<p class="java"><code
	 * class="java">x</code></p>`.
	 */
	private static final String PRE_TAG_REPLACEMT = "<p class=\"$6\"><code class=\"$6\">$8</code></p>";

	/** Type of document */
	public static enum Type {
		WHATS_NEW,
		RELEASE_NOTES,
		UNKNOWN
	}

	private final String title;
	private final String version;
	private final String rawContent;
	private final String formattedContent;
	private final Type type;

	public WikiRawDocument(Type type, String title, String version, String rawContent) {
		this.type = type;
		this.title = title;
		this.version = version;
		this.rawContent = rawContent;
		// Computed eagerly, so `getFormattedContent` only returns this cached string.
		this.formattedContent = getFormattedTextValue(rawContent);
	}

	/**
	 * @return the type of document
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the raw document title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the raw document content
	 */
	public String getRawContent() {
		return rawContent;
	}

	/**
	 * @return the raw document content wrapped in HTML, with image width and code blocks formatted
	 */
	public String getFormattedContent() {
		return formattedContent;
	}

	/**
	 *
	 * @return document Version.
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * Uses the same three fields as `equals` and leaves out both content fields, which keeps
	 * hashing consistent with equality.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WikiRawDocument other = (WikiRawDocument) obj;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		// The type is an enum, so an identity comparison is enough and also handles null on either
		// side.
		if (type != other.type)
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}

	//=================================================================================================================
	// Helpers
	protected String getFormattedTextValue(String pattern) {
		// The content is passed as a format argument, so `%` characters in it are not interpreted;
		// null content yields the literal text "null" inside the tags.
		String htmlText = String.format(HTML_BODY_PATTERN, pattern);
		// Image sources are rewritten before code blocks are converted.
		htmlText = htmlText.replaceAll(IMAGE_WIDTH_REGEX, IMAGE_WIDTH_REPLACEMT);
		htmlText = htmlText.replaceAll(PRE_TAG_REGEX, PRE_TAG_REPLACEMT);

		return htmlText;
	}




}
