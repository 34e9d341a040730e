/*
 * Static factories for the Text implementations: native strings, message codes with plain or
 * localized arguments, numbers, dates, links, empty text, and a DefaultedText that pairs a primary
 * text with a default. Several factories combine these, pairing a message code with a native
 * string or with empty text. Column message codes are built by a private helper from a table, a
 * column and id values. Curly-brace strings are parsed into coded texts, and any other string
 * becomes native text.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.Link;

import jakarta.validation.constraints.NotEmpty;

import java.time.Instant;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@Slf4j
public class Texts {
  public static Text ofMessageCodedWithLocalizedArgs(String messageCode, Text ... arguments) {
    return LocalizedArgsText.create(messageCode, arguments);
  }

  public static Text ofDefaulted(Text primary, Text dflt) {
    return DefaultedText.create(primary, dflt);
  }

  /**
   * A string starting with { must end with }, or Assert throws IllegalArgumentException. The inner
   * part is split on colons. With one part it is a bare code. Otherwise the first part is the code
   * and the second is split on commas into String arguments, so {order.state:3,new} gives code
   * order.state with arguments 3 and new.
   */
  public static Text ofCurlyBracesFormat(String curlyBracedString) {
    if (curlyBracedString.startsWith("{")) {
      Assert.isTrue(curlyBracedString.endsWith("}"), "Curly-braces formatted string does not contain '}'");
      String messageCodeAndArgs = curlyBracedString.substring(1, curlyBracedString.length() - 1);
      String[] split = messageCodeAndArgs.split(":");
      if (split.length == 1) {
        // {messageCode}
        return Texts.ofMessageCoded(split[0]);
      } else {
        // {messageCode:arg1,arg2}
        String[] args = split[1].split(",");
        // The cast hands the array over as the varargs array itself, so each string becomes a
        // separate argument.
        return Texts.ofArgumentedMessageCoded(split[0], (Object[])args);
      }
    } else {
      return Texts.ofNative(curlyBracedString);
    }
  }

  public static Text ofMessageCodedOrNative(String messageCodeOrNative) {
    return ofMessageCodedOrNative(messageCodeOrNative, messageCodeOrNative);
  }

  public static Text ofMessageCodedOrNative(String messageCode, String natif) {
    return Texts.ofDefaulted(Texts.ofMessageCoded(messageCode), Texts.ofNative(natif));
  }

  public static Text ofMessageCodedOrNativeOrEmptyNative(String messageCode, String natif) {
    return Texts.ofDefaulted(Texts.ofMessageCoded(messageCode), Texts.ofNativeOrEmpty(natif));
  }

  public static Text ofColumnMessageCoded(String table, String column, Object ... ids) {
    return Texts.ofMessageCoded(createMessageCodeWithArrayedIds(table, column, ids));
  }

  /**
   * Goes through ofMessageCodedOrNativeOrEmptyNative, so a null or empty nativeString becomes
   * empty text instead of reaching the logged warning in ofNative.
   */
  public static Text ofColumnMessageCodedOrNative(String nativeString, String table, String column, Object ... ids) {
      return Texts.ofMessageCodedOrNativeOrEmptyNative(createMessageCodeWithArrayedIds(table, column, ids), nativeString);
  }

  public static Text ofColumnMessageCodedOrNativeOrEmptyNative(String nativeString, String table, String column, Object ... ids) {
    return Texts.ofDefaulted(Texts.ofMessageCoded(createMessageCodeWithArrayedIds(table, column, ids)), StringUtil.hasLength(nativeString) ? Texts.ofNative(nativeString) : Texts.ofEmpty());
  }

  public static Text ofNativeOrEmpty(String nativeString) {
    return ofNativeOrEmptyDefault(nativeString, Texts.ofEmpty());
  }

  public static Text ofNativeOrEmptyDefault(@Nullable String nullableEmptyableNativeString, @NonNull Text dflt) {
    if (StringUtil.isNullOrEmpty(nullableEmptyableNativeString)) {
      return dflt;
    } else {
      return NativeText.create(nullableEmptyableNativeString);
    }
  }

  public static Text ofNative(@Nullable String nativeString) {
    if (nativeString == null || nativeString.isEmpty()) {
      // Null or empty input is accepted, but it is logged at warn level with a new exception so
      // the log shows the caller's stack trace. The result is the same as ofEmpty.
      log.warn("Calling Texts.ofNative(<" + (nativeString == null ? "null" : "empty") + " string>), use rather Texts.ofEmpty() or Texts.ofNativeOrEmpty()", new Exception("Exception for generating stacktrace"));
      return Texts.ofEmpty();
    } else {
      return NativeText.create(nativeString);
    }
  }

  public static StaticallyLocalizedText ofStaticallyLocalized(@NotEmpty @NonNull String englishTranslation) {
    return StaticallyLocalizedText.ofEnglish(englishTranslation);
  }

  public static Text ofNumber(@NonNull Number number) {
    return NativeText.create(String.valueOf(number));
  }

  public static Text ofMessageCoded(String messageCode) {
    return MessageCodedText.create(messageCode);
  }

  public static Text ofObjectPropertyMessageCode(String objectName, String fieldName) {
    return MessageCodedText.create(objectName + "." + fieldName);
  }

  public static Text ofEmpty() {
    // Each call returns a new EmptyText instance.
    return new EmptyText();
  }

  public static Text ofDateWithoutTime(@NonNull Instant date) {
    return DateText.createWithoutTime(date);
  }

  public static Text ofLink(@NonNull Link link) {
    return LinkText.create(link);
  }

  public static Text ofArgumentedMessageCoded(String messageCode, Object ... args) {
    return ArgumentedText.create(messageCode, args);
  }

  public static String createColumnMessageCode(String table, String column, Object ... ids) {
    return createMessageCodeWithArrayedIds(table, column, ids);
  }

  /**
   * Joins the table, the column and the ids with dots. Each id's string goes through
   * StringUtil.rtrimOrLetNull, and its spaces are then turned into underscores. A null id adds an
   * empty string. With no ids the code still ends in a dot, so table loan and column state give
   * "loan.state.".
   */
  private static String createMessageCodeWithArrayedIds(String table, String column, Object[] ids) {
    String delim = ".";
    String spaceReplacement = "_";

    StringBuilder idString = new StringBuilder();
    for (Object id : ids) {
      // A dot is added only once the builder already holds text, so no dot comes before the first
      // id.
      if (!idString.isEmpty()) {
        idString.append(delim);
      }
      idString.append(id == null ? "" : StringUtil.rtrimOrLetNull(id.toString()).replace(" ", spaceReplacement));
    }
    return table + delim + column + delim + idString;
  }
}
