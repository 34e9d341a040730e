/*
 * Wraps a markdown Block whose custom values are Texts. Localization writes the block to a
 * markdown string through MarkdownWriter, and TextValueWriter localizes each embedded Text with
 * the same translator, context and locale.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.markdown.creator.Block;
import cz.sollania.portaro.markdown.creator.CustomValueWriter;
import cz.sollania.portaro.markdown.creator.SpanAppendable;
import cz.sollania.portaro.markdown.writer.MarkdownWriter;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

public record MarkdownText(@NonNull Block<Text> block) implements Text {

    public static MarkdownText create(Block<Text> block) {
        return new MarkdownText(block);
    }

    @Override
    public String toString() {
        return "MD{" + block + "}";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        String localizedMarkdown = MarkdownWriter.write(new TextValueWriter<>(translator, ctx, locale), block);
        // Always present. A failure while localizing an embedded text propagates as an exception
        // instead.
        return Optional.of(localizedMarkdown);
    }

    @RequiredArgsConstructor
    private static class TextValueWriter<CTX> implements CustomValueWriter<Text> {

        @NonNull
        private final Translator<CTX> translator;

        @NonNull
        private final CTX ctx;

        @NonNull
        private final Locale locale;


        @Override
        public void writeCustom(Text customObject, SpanAppendable<Text> rowBuilder) {
            // Uses localize, so an embedded MessageCodedText without a translation throws
            // LocalizationNotFoundException, which aborts writing the whole block.
            String localized = customObject.localize(translator, ctx, locale);
            rowBuilder.appendStringValue(localized);
        }
    }
}
