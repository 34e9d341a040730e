/*
 * Static factories that build every kind of Text value: plain strings, message codes with or
 * without arguments, dates, ranges, links and booleans. The "or native" variants wrap a
 * message-coded primary and a native fallback in a defaulted text, so the fallback is used when
 * the code has no translation. A curly-brace string parser turns "{code:a,b}" into a message-coded
 * text and anything else into native text. Column message codes are built as
 * "table.column.id1.id2…" and feed the same message-coded path.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.Link;

import jakarta.validation.constraints.NotEmpty;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@Slf4j
public class Texts {

    public static Text ofMessageCodedWithLocalizedArgs(String messageCode, Text... arguments) {
        return LocalizedArgsText.create(messageCode, arguments);
    }

    public static Text ofMessageCodedWithLocalizedArgs(String messageCode, Labeled... arguments) {
        return LocalizedArgsText.create(messageCode, arguments);
    }

    public static Text ofDefaulted(Text primary, Text dflt) {
        return DefaultedText.create(primary, dflt);
    }

    /**
     * Example: "{order.state:1,2}" yields code "order.state" with args ["1","2"]. Only the pieces
     * before the second colon are used, so with "{a:b:c}" the args are just ["b"]. A string not
     * starting with "{" becomes native text, and a missing closing brace fails the assertion.
     */
    public static Text ofCurlyBracesFormat(String curlyBracedString) {
        if (curlyBracedString.startsWith("{")) {
            Assert.isTrue(curlyBracedString.endsWith("}"), "Curly-braces formatted string does not contain '}'");
            String messageCodeAndArgs = curlyBracedString.substring(1, curlyBracedString.length() - 1);
            String[] split = messageCodeAndArgs.split(":");
            if (split.length == 1) {
                return ofMessageCoded(split[0]);
            } else {
                String[] args = split[1].split(",");
                return ofArgumentedMessageCoded(split[0], (Object[]) args);
            }
        } else {
            return ofNative(curlyBracedString);
        }
    }

    public static Text ofMessageCodedOrNative(String messageCodeOrNative) {
        return ofMessageCodedOrNative(messageCodeOrNative, messageCodeOrNative);
    }

    /**
     * The native text is built eagerly, so an empty natif logs the ofNative warning even when the
     * code translates.
     */
    public static Text ofMessageCodedOrNative(String messageCode, String natif) {
        return ofDefaulted(ofMessageCoded(messageCode), ofNative(natif));
    }

    /**
     * Same as above, but an empty or null natif silently becomes an empty fallback.
     */
    public static Text ofMessageCodedOrNativeOrEmptyNative(String messageCode, String natif) {
        return ofDefaulted(ofMessageCoded(messageCode), ofNativeOrEmpty(natif));
    }

    public static Text ofColumnMessageCoded(String table, String column, Object... ids) {
        return Texts.ofMessageCoded(createMessageCodeWithArrayedIds(table, column, ids));
    }

    /**
     * Delegates to the empty-tolerant variant, so a blank native string yields an empty fallback
     * without the warning.
     */
    public static Text ofColumnMessageCodedOrNative(String nativeString, String table, String column, Object... ids) {
        return ofMessageCodedOrNativeOrEmptyNative(createMessageCodeWithArrayedIds(table, column, ids), nativeString);
    }

    public static Text ofColumnMessageCodedOrNativeOrEmptyNative(String nativeString, String table, String column, Object... ids) {
        return ofDefaulted(ofMessageCoded(createMessageCodeWithArrayedIds(table, column, ids)),
                StringUtil.hasLength(nativeString) ? ofNative(nativeString) : ofEmpty());
    }

    public static Text ofNativeOrEmpty(String nativeString) {
        return ofNativeOrEmptyDefault(nativeString, ofEmpty());
    }

    /**
     * A null or empty string returns dflt itself, not a wrapper around it.
     */
    public static Text ofNativeOrEmptyDefault(@Nullable String nullableEmptyableNativeString, @NonNull Text dflt) {
        if (StringUtil.isNullOrEmpty(nullableEmptyableNativeString)) {
            return dflt;
        } else {
            return NativeText.create(nullableEmptyableNativeString);
        }
    }

    /**
     * A null or empty string is accepted but logs a warning with a stack trace to locate the
     * caller, then returns empty text.
     */
    public static Text ofNative(@Nullable String nativeString) {
        if (nativeString == null || nativeString.isEmpty()) {
            log.warn("Calling Texts.ofNative(<{} string>), use rather Texts.ofEmpty() or Texts.ofNativeOrEmpty()",
                    nativeString == null ? "null" : "empty", new Exception("Exception for generating stacktrace"));
            return ofEmpty();
        } else {
            return NativeText.create(nativeString);
        }
    }

    /**
     * String.valueOf(null) is "null", so a null number becomes the native text "null", not empty.
     */
    public static Text ofNativeObject(@Nullable Number nativeNumber) {
        return ofNative(String.valueOf(nativeNumber));
    }

    public static StaticallyLocalizedText ofStaticallyLocalized(@NotEmpty @NonNull String englishTranslation) {
        return StaticallyLocalizedText.ofEnglish(englishTranslation);
    }

    /**
     * Unlike ofNative, there is no empty check here.
     */
    public static Text ofNumber(@NonNull Number number) {
        //todo:3 native number?
        return NativeText.create(String.valueOf(number));
    }

    public static Text ofDuration(@NonNull Duration duration) {
        return ofNative(DateUtils.toHumanReadableDuration(duration));
    }

    /**
     * Booleans are localized through the fixed codes commons.ANO and commons.NE.
     */
    public static Text ofBoolean(boolean bool) {
        return bool ? ofMessageCoded("commons.ANO") : ofMessageCoded("commons.NE");
    }

    public static Text ofMessageCoded(String messageCode) {
        return MessageCodedText.create(messageCode);
    }

    /**
     * Example: ("user", "name") gives the code "user.name".
     */
    public static Text ofObjectPropertyMessageCode(String objectName, String fieldName) {
        return MessageCodedText.create(objectName + "." + fieldName);
    }

    /**
     * Each call returns a new instance.
     */
    public static Text ofEmpty() {
        return new EmptyText();
    }

    public static Text ofDateWithoutTime(@NonNull Instant date) {
        return DateText.createWithoutTime(date);
    }

    public static Text ofDateWithoutTime(@NonNull LocalDate date) {
        return LocalDateText.createWithoutTime(date);
    }

    public static Text ofDateWithTime(@NonNull Instant date) {
        return DateText.createWithTime(date);
    }

    public static Text ofDateRange(@NonNull DateRange dateRange) {
        return DateRangeText.create(dateRange);
    }

    public static Text ofDatetimeRange(@NonNull DatetimeRange datetimeRange) {
        return DatetimeRangeText.create(datetimeRange);
    }

    public static Text ofLink(@NonNull Link link) {
        return LinkText.create(link);
    }

    public static Text ofArgumentedMessageCoded(@NonNull String messageCode, @NonNull Object... args) {
        return ArgumentedText.create(messageCode, args);
    }

    public static String createColumnMessageCode(String table, String column, Object... ids) {
        return createMessageCodeWithArrayedIds(table, column, ids);
    }

    /**
     * Ids are joined with dots, and spaces inside an id become underscores. A null id adds an
     * empty segment. Example: ("book", "title", 5, null) gives "book.title.5.", and no ids gives
     * "book.title." with a trailing dot.
     */
    private static String createMessageCodeWithArrayedIds(String table, String column, Object[] ids) {
        String delim = ".";
        String spaceReplacement = "_";
        StringBuilder idString = new StringBuilder();
        for (Object id : ids) {
            if (!idString.isEmpty()) {
                idString.append(delim);
            }
            idString.append(id == null ? "" : StringUtil.rtrimOrLetNull(id.toString()).replace(" ", spaceReplacement));
        }
        return table + delim + column + delim + idString;
    }

}
