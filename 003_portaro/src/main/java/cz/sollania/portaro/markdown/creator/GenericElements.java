/*
 * Static factories for the generic element tree, wrapping String arguments in Plaintext and CUST
 * arguments in CustomSpan so that text and custom content can be mixed. The varargs div and
 * paragraph copy their arguments with List.of, which gives an immutable list and throws on null
 * elements.
 */
package cz.sollania.portaro.markdown.creator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenericElements {
	
	@SafeVarargs
	public static <CUST> Block<CUST> div(Block<CUST> ...blocks) {
		return new Div<>(List.of(blocks));
	}

	@SafeVarargs
	public static <CUST> Block<CUST> paragraph(Span<CUST> ...spans) {
		return new Paragraph<>(List.of(spans));
	}
	
	@SafeVarargs
	public static <CUST> Block<CUST> spaceInterleavedParagraph(Span<CUST> ...spans) {
		// An empty input returns an empty paragraph, which also avoids the capacity of 0 + (0-1) =
		// -1 that would make ArrayList throw.
		if (spans.length == 0) {
			return paragraph();
		}
		// The capacity is n spans plus n-1 separators, so three spans need 3+2=5 slots.
		List<Span<CUST>> spaceInterleavedSpans = new ArrayList<>(spans.length + (spans.length-1));
		for (Span<CUST> span : spans) {
			// A space goes before every span except the first, so [a, b, c] becomes [a, " ", b, "
			// ", c].
			if (!spaceInterleavedSpans.isEmpty()) {
				spaceInterleavedSpans.add(space());
			}
			spaceInterleavedSpans.add(span);
		}
		return new Paragraph<>(spaceInterleavedSpans);
	}

	public static <CUST> Block<CUST> paragraph(String content) {
		return paragraph(plaintext(content));
	}

	public static <CUST> Span<CUST> plaintext(String content) {
		return new Plaintext<>(content);
	}
	
	/**
	 * Each call builds a new Plaintext holding one space.
	 */
	public static <CUST> Span<CUST> space() {
		return plaintext(" ");
	}

	public static <CUST> Span<CUST> bold(Span<CUST> content) {
		return new BoldText<>(content);
	}
	
	public static <CUST> Span<CUST> bold(String content) {
		return new BoldText<>(plaintext(content));
	}
	
	public static <CUST> Span<CUST> italic(Span<CUST> content) {
		return new ItalicText<>(content);
	}
	
	public static <CUST> Span<CUST> italic(String content) {
		return new ItalicText<>(plaintext(content));
	}
	
	public static <CUST> Span<CUST> custom(CUST content) {
		return new CustomSpan<>(content);
	}
	
	public static <CUST> Block<CUST> heading(int level, Span<CUST> content) {
		return new Heading<>(level, content);
	}

	public static <CUST> Block<CUST> heading(int level, String content) {
		return new Heading<>(level, plaintext(content));
	}

	public static <CUST> Span<CUST> link(String text, String url) {
		return new Link<>(plaintext(text), url);
	}
	
	/**
	 * Overload for custom link text, which is wrapped in CustomSpan instead of Plaintext.
	 */
	public static <CUST> Span<CUST> link(CUST text, String url) {
		return new Link<>(custom(text), url);
	}

	public static <CUST> Block<CUST> ul(List<Block<CUST>> items) {
		return new UnorderedList<>(items);
	}
	
	/**
	 * Unlike div and paragraph, this uses Arrays.asList, so the list is fixed-size and backed by
	 * the varargs array.
	 */
	@SafeVarargs
	public static <CUST> Block<CUST> ul(Block<CUST> ...items) {
		return ul(Arrays.asList(items));
	}
	
}
