/*
 * Composes several Text items into one localized string. Each item is localized with the same
 * translator, context and locale, then the items are joined with a delimiter, which can differ for
 * the last item, or slotted in order into a "{}" template. The result is wrapped in a prefix and
 * suffix. Instances are mutable builders: each with… method changes this object and returns it,
 * and withText appends to the object's own copy of the item list. Equality and hashing cover the
 * delimiter, prefix, suffix, the one-item flag and the items, but not the template or
 * lastDelimiter.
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

import lombok.Getter;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class MultiText implements Text {

    /**
     * When set, it holds exactly as many "{}" as there were items at creation, and withText then
     * refuses new items.
     */
    private String template = null;

    @Getter
    private final List<Text> texts;
    private String delimiter = "";
    /**
     * Null means every item after the first uses the plain delimiter. Both withDelimiter overloads
     * overwrite it.
     */
    private Text lastDelimiter = null;
    private String prefix = "";
    private String suffix = "";
    private boolean writePrefixAndSuffixIfOneItem = true;

    private MultiText(List<? extends Text> texts) {
        // The items are copied into an ArrayList so that withText can append even when the caller
        // passed an immutable list.
        this.texts = new ArrayList<>(texts);
    }

    public static MultiText ofTexts(List<? extends Text> texts) {
        return new MultiText(texts);
    }

    public static MultiText ofTexts(Collection<? extends Labeled> texts) {
        return new MultiText(ListUtil.convert(texts, Labeled::getText));
    }

    public static MultiText ofTexts(Text... texts) {
        return new MultiText(List.of(texts));
    }

    public static MultiText ofTexts(Text text1, Text text2) {
        return new MultiText(List.of(text1, text2));
    }

    public static MultiText ofTexts(String template, Text... texts) {
        // The number of "{}" must equal the number of texts: "{} and {}" needs exactly two texts,
        // otherwise an IllegalArgumentException is thrown.
        Assert.isTrue(StringUtils.countMatches(template, "{}") == texts.length, "Template \"%s\" must contain exactly same number of texts".formatted(template));
        MultiText text = new MultiText(List.of(texts));
        text.template = template;
        return text;
    }

    public static MultiText ofTexts(Text first, List<Text> additional) {
        return new MultiText(ListUtil.createNewListPrepending(first, additional));
    }

    public MultiText withDelimiter(String delimiter) {
        // The last delimiter is the same string as native text, so the output matches a plain
        // join.
        return withDelimiter(delimiter, Texts.ofNative(delimiter));
    }

    public MultiText withDelimiter(String delimiter, Text lastDelimiter) {
        this.delimiter = delimiter;
        this.lastDelimiter = lastDelimiter;
        return this;
    }

    public MultiText withCommaSpaceDelimiter() {
        return withDelimiter(", ");
    }

    public MultiText withSpaceDelimiter() {
        return withDelimiter(" ");
    }

    public MultiText withNewlineDelimiter() {
        // This is an HTML line break, not a newline character.
        return withDelimiter("<br/>");
    }

    public MultiText withColonSpaceDelimiter() {
        return withDelimiter(": ");
    }

    public MultiText writePrefixAndSuffixIfOneItem(boolean writePrefixAndSuffixIfOneItem) {
        this.writePrefixAndSuffixIfOneItem = writePrefixAndSuffixIfOneItem;
        return this;
    }

    /**
     * Also resets lastDelimiter through withDelimiter.
     */
    public MultiText withPrefixDelimiterSuffix(String prefix, String delimiter, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
        return withDelimiter(delimiter);
    }

    public MultiText withText(@NonNull Text text) {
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
        // An empty list gives "" with no prefix or suffix.
        if (texts.isEmpty()) {
            return Optional.of(""); // even with prefixAndSuffix
        }

        String realPrefix = prefix;
        String realSuffix = suffix;
        // With a single item and the flag off, the item is output bare.
        if (texts.size() == 1 && ! writePrefixAndSuffixIfOneItem) {
            realPrefix = "";
            realSuffix = "";
        }

        List<String> delimiteredItems = new ArrayList<>(texts.size());
        // Worked example: items A, B, C with delimiter ", " and last delimiter " and " give "A",
        // ", B" and " and C", which join to "A, B and C". With two items, the second item takes
        // the last delimiter: "A and B".
        for (int i = 0; i<texts.size(); i++) {
            String itemRealDelimiter = delimiter;
            if (i == 0) {
                itemRealDelimiter = "";
            } else if (i == texts.size() - 1 && lastDelimiter != null) {
                itemRealDelimiter = lastDelimiter.localize(translator, ctx, locale);
            }

            // localize throws LocalizationNotFoundException instead of returning empty, so a
            // missing item aborts the whole text rather than being skipped.
            String localizedItem = texts.get(i).localize(translator, ctx, locale);
            delimiteredItems.add(itemRealDelimiter + localizedItem);
        }

        // join all texts manually or if template is present replace all braces with joining
        String body;
        if (template == null) {
            body = String.join("", delimiteredItems);
        } else {
            body = template;
            // Each delimited item fills the next "{}" from left to right. With the default ""
            // delimiter, the template "{} ({})" and items A, B give "A (B)".
            for (String delimiteredItem : delimiteredItems) {
                //use Matcher.quoteReplacement because delimiteredItem can contain $
                body = body.replaceFirst("\\{}", Matcher.quoteReplacement(delimiteredItem));
            }
        }

        // The prefix and suffix also wrap the template output.
        String result = realPrefix + body + realSuffix;
        return Optional.of(result);
    }

    @Override
    public boolean isEmpty() {
        // Delimiters, prefix and suffix are ignored here: the text counts as empty when there are
        // no items or every item is empty.
        return texts.isEmpty() || ListUtil.isAllTrue(texts, Text::isEmpty);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MultiText multiText)) return false;
        return writePrefixAndSuffixIfOneItem == multiText.writePrefixAndSuffixIfOneItem
                && Objects.equals(delimiter, multiText.delimiter)
                && Objects.equals(prefix, multiText.prefix)
                && Objects.equals(suffix, multiText.suffix)
                && Objects.equals(getTexts(), multiText.getTexts());
    }

    @Override
    public int hashCode() {
        return Objects.hash(delimiter, prefix, suffix, writePrefixAndSuffixIfOneItem, getTexts());
    }

}
