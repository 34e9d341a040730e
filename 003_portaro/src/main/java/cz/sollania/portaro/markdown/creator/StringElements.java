/*
 * Factories that fix CUST to String, so callers need no type arguments. Each method forwards to
 * the GenericElements method of the same name and adds no behaviour of its own.
 */
package cz.sollania.portaro.markdown.creator;

public class StringElements {
	
	/**
	 * The varargs array is passed on as it is, and GenericElements then copies it into a list.
	 */
	@SafeVarargs
	public static Block<String> div(Block<String> ...blocks) {
		return GenericElements.div(blocks);
	}

	@SafeVarargs
	public static Block<String> paragraph(Span<String> ...spans) {
		return GenericElements.paragraph(spans);
	}

	/**
	 * A single String argument selects this overload, which wraps the text in Plaintext, rather
	 * than the varargs span overload.
	 */
	public static Block<String> paragraph(String content) {
		return GenericElements.paragraph(content);
	}

	public static Span<String> plaintext(String content) {
		return GenericElements.plaintext(content);
	}
	
	public static Span<String> space() {
		return GenericElements.space();
	}

	public static Span<String> bold(Span<String> content) {
		return GenericElements.bold(content);
	}
	
	public static Span<String> bold(String content) {
		return GenericElements.bold(content);
	}
	
	public static Span<String> italic(Span<String> content) {
		return GenericElements.italic(content);
	}
	
	public static Span<String> italic(String content) {
		return GenericElements.italic(content);
	}
	
	public static Block<String> heading(int level, Span<String> content) {
		return GenericElements.heading(level, content);
	}

	public static Block<String> heading(int level, String content) {
		return GenericElements.heading(level, content);
	}

	/**
	 * With CUST fixed to String, the call resolves to the String-text overload, so the text
	 * becomes Plaintext rather than CustomSpan.
	 */
	public static Span<String> link(String text, String url) {
		return GenericElements.link(text, url);
	}
	
	@SafeVarargs
	public static Block<String> ul(Block<String> ...items) {
		return GenericElements.ul(items);
	}
	
}
