/*
 * Localizes a message whose arguments are themselves Text values. Each argument is localized
 * first, and the resulting strings are passed as the format arguments for the message code.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class LocalizedArgsText implements Text {
	@NonNull
	private final String messageCode;
	@NonNull
	private final List<Text> args;

	public static LocalizedArgsText create(String messageCode, Text... args) {
		// List.of throws on a null argument, so every argument must be non-null.
		return new LocalizedArgsText(messageCode, List.of(args));
	}

	@Override
	public String toString() {
		return String.format("LocalizedArgsText %s (args: %s)", messageCode, StringUtil.listToString(args, ","));
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
		// Arguments use localize rather than tryLocalize, so a MessageCodedText argument with no
		// translation throws LocalizationNotFoundException instead of making the result empty.
		Object[] localizedArgs = args.stream()
				.map(arg -> arg.localize(translator, ctx, locale))
				.toArray();
		return translator.getMessage(messageCode, localizedArgs, ctx, locale);
	}
}
