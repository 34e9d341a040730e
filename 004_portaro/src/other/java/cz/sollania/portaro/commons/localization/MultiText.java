/*
 * Joins several Text values into one string, either by concatenating them with a delimiter or by
 * substituting them in order into a template's "{}" placeholders. An optional prefix and suffix
 * wrap the result. The builder methods change this instance and return it, so configuration should
 * finish before localizing.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class MultiText implements Text {

	/**
	 * When null, items are simply concatenated; otherwise each "{}" is filled in order.
	 */
	private String template = null;
	private String delimiter = "";
	private String prefix = "";
	private String suffix = "";
	/**
	 * When false, a single item is written without prefix and suffix.
	 */
	private boolean writePrefixAndSuffixIfOneItem = true;
	private final List<Text> texts;

	private MultiText(List<Text> texts) {
		this.texts = ListUtil.notNullModifiableList(texts);
	}

	public static MultiText ofTexts(List<Text> texts) {
		return new MultiText(texts);
	}

	public static MultiText ofTexts(Collection<? extends Labeled> texts) {
		return new MultiText(ListUtil.convert(texts, Labeled::getText));
	}

	public static MultiText ofTexts(Text... texts) {
		return new MultiText(List.of(texts));
	}

	public static MultiText ofTexts(String template, Text... texts) {
		// The placeholder count must equal the text count, e.g. "{} - {}" needs exactly two texts,
		// so every placeholder is filled.
		Assert.isTrue(StringUtils.countMatches(template, "{}") == texts.length,
				"Template \"%s\" must contain exactly same number of texts".formatted(template));
		var text = new MultiText(List.of(texts));
		text.template = template;
		return text;
	}

	public static MultiText ofTexts(Text first, List<Text> additional) {
		return new MultiText(ListUtil.createNewListPrepending(first, additional));
	}

	public MultiText withDelimiter(String delimiter) {
		this.delimiter = delimiter;
		return this;
	}

	public MultiText withSpaceDelimiter() {
		return withDelimiter(" ");
	}

	public MultiText withNewlineDelimiter() {
		return withDelimiter("<br/>");
	}

	public MultiText writePrefixAndSuffixIfOneItem(boolean writePrefixAndSuffixIfOneItem) {
		this.writePrefixAndSuffixIfOneItem = writePrefixAndSuffixIfOneItem;
		return this;
	}

	public MultiText withPrefixDelimiterSuffix(String prefix, String delimiter, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
		return withDelimiter(delimiter);
	}

	public MultiText withText(@NonNull Text text) {
		// Adding a text to a template instance would break the placeholder count checked at
		// creation.
		Assert.isNull(template, "Cannot dynamically add text when template is specified");
		texts.add(text);
		return this;
	}

	@Override
	public String toString() {
		return "MultiText " + texts.stream()
				.map(Text::toString)
				.collect(Collectors.joining(delimiter, prefix, suffix));
	}

	@Override
	public <CTX> Optional<String> tryLocalize(final Translator<CTX> translator, CTX ctx, final Locale locale) {
		if (texts.isEmpty()) {
			// No texts gives an empty string without prefix or suffix, and never an empty
			// Optional.
			return Optional.of("");
		}
		var realPrefix = prefix;
		var realSuffix = suffix;
		if (texts.size() == 1 && !writePrefixAndSuffixIfOneItem) {
			realPrefix = "";
			realSuffix = "";
		}
		var delimiteredItems = new ArrayList<String>(texts.size());
		for (var text : texts) {
			// The delimiter is prepended to every item after the first, e.g. texts a, b, c with ",
			// " become "a", ", b", ", c".
			var itemRealDelimiter = delimiteredItems.isEmpty() ? "" : delimiter;
			// Uses localize, so an untranslated MessageCodedText item throws rather than being
			// skipped.
			String localizedItem = text.localize(translator, ctx, locale);
			delimiteredItems.add(itemRealDelimiter + localizedItem);
		}
		String body;
		if (template == null) {
			body = String.join("", delimiteredItems);
		} else {
			body = template;
			for (var delimiteredItem : delimiteredItems) {
				// Items keep their leading delimiter, so template "{} and {}" with delimiter ","
				// gives "a and ,b"; quoteReplacement keeps any "$" or "\" in items literal.
				body = body.replaceFirst("\\{}", Matcher.quoteReplacement(delimiteredItem));
			}
		}
		return Optional.of(realPrefix + body + realSuffix);
	}

	@Override
	public boolean isEmpty() {
		// Also counts as empty when every contained text reports itself empty.
		return texts.isEmpty() || ListUtil.isAllTrue(texts, Text::isEmpty);
	}

	public List<Text> getTexts() {
		return texts;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof MultiText) {
			MultiText multiText = (MultiText) o;
			return this.writePrefixAndSuffixIfOneItem == multiText.writePrefixAndSuffixIfOneItem
					&& Objects.equals(this.delimiter, multiText.delimiter)
					&& Objects.equals(this.prefix, multiText.prefix)
					&& Objects.equals(this.suffix, multiText.suffix)
					&& Objects.equals(this.getTexts(), multiText.getTexts());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares.
		return Objects.hash(delimiter, prefix, suffix, writePrefixAndSuffixIfOneItem, getTexts());
	}
}
