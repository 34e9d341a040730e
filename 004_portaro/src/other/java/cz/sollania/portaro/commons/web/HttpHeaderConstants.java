/*
 * Groups HTTP header names into nested classes, one per header, with common values under a nested
 * Value class. Authorization and Content-Disposition also have Generator functions that build
 * header values and Parser functions that read them back. The Content-Disposition generator
 * URL-encodes filenames, and its parser URL-decodes them, so the two round-trip.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import static java.nio.charset.StandardCharsets.UTF_8;

public class HttpHeaderConstants {

    public static class Host {
        public static final String NAME = "Host";
    
    }

    public static class Referer {
        public static final String NAME = "Referer";
    }

    public static class UserAgent {
        public static final String NAME = "User-Agent";
    }

    public static class Authorization {

        public static class Generator {

            /**
             * For example, token "abc" becomes "Bearer abc".
             */
            public static Function<@NonNull String, @NonNull String> BEARER = token -> "Bearer %s".formatted(token);
            public static Function<@NonNull String, @NonNull String> BASIC = token -> "Basic %s".formatted(token);
            /**
             * Joins the username and password with a colon, converts the result with
             * StringUtil.stringToBase64 and then prefixes it through BASIC, giving "Basic "
             * followed by the encoded pair.
             */
            public static BiFunction<@NonNull String, @NonNull String, @NonNull String> BASIC_USERNAME_PASSWORD = (username, password) -> {
                final String encodedAuth = StringUtil.stringToBase64(username + ":" + password);
                return Generator.BASIC.apply(encodedAuth);
            };

        }

        public static class Parser {

            public static Function<@NonNull String, Optional<String>> BEARER_TOKEN = header -> {
                // Trimming first lets surrounding whitespace in the header value pass the prefix
                // removal. The prefix is matched ignoring case, including its trailing space.
                return StringUtil.removePrefixOptIgnoreCase(header.trim(), "Bearer ");
            };

            public static Function<@NonNull String, Optional<String>> BASIC_TOKEN = header -> {
                return StringUtil.removePrefixOptIgnoreCase(header.trim(), "Basic ");
            };

        }

        public static final String NAME = "Authorization";

    }

    public static class XForwardedFor {

        public static final String NAME = "X-Forwarded-For";

    }

    public static class XForwardedHost {
        public static final String NAME = "X-Forwarded-Host";
    }

    public static class XForwardedProto {
        public static final String NAME = "X-Forwarded-Proto";
    }

    public static class Accept {

        public static class Value {
            /**
             * The same strings appear under ContentType.Value, and the two groups are kept
             * separately.
             */
            public static final String JSON = "application/json";
            public static final String HTML = "text/html";
        }

        public static final String NAME = "Accept";

    }

    public static class AcceptLanguage {

        public static final String NAME = "Accept-Language";

    }

    public static class AcceptEncoding {

        public static class Value {
            /**
             * Wildcard value that accepts any encoding.
             */
            public static final String ALL = "*";
        }

        public static final String NAME = "Accept-Encoding";

    }

    public static class ContentType {

        public static class Value {
            public static final String JSON = "application/json";
            public static final String HTML = "text/html";
            /**
             * Yields "text/html;charset=UTF-8", with no space after the semicolon.
             */
            public static final String HTML_UTF = HTML + ";charset=UTF-8";
            public static final String XML = "text/xml";
            public static final String SOAP_XML = "application/soap+xml";
        }

        public static final String NAME = "Content-Type";

    }

    public static class ContentDisposition {

        public static class Value {
            public static final String ATTACHMENT = "attachment";
            public static final String INLINE = "inline";
        }

        public static class Generator {
            /**
             * URLEncoder applies form encoding, so "my file.pdf" becomes "attachment;
             * filename=\"my+file.pdf\"".
             */
            public static Function<@NonNull String, @NonNull String> ATTACHMENT_AND_FILENAME = filename -> "%s; filename=\"%s\"".formatted(
                Value.ATTACHMENT,
                URLEncoder.encode(filename, UTF_8)
            );

            public static Function<@NonNull String, @NonNull String> INLINE_AND_FILENAME = filename -> "%s; filename=\"%s\"".formatted(
                Value.INLINE,
                URLEncoder.encode(filename, UTF_8)
            );
        }

        public static class Parser {
            /**
             * The greedy leading ".*" anchors on the last `filename="` in the header, and the
             * greedy group runs to the last quote. For example, `attachment; filename="a.txt"`
             * captures a.txt. A header with only an unquoted filename does not match.
             */
            private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("^.*filename=\"(.+)\".*$");

            public static Function<@NonNull String, @NonNull Optional<String>> FILENAME = header -> {
                final Matcher matcher = CONTENT_DISPOSITION_PATTERN.matcher(header);
                // A header without a quoted filename yields empty rather than throwing.
                if (! matcher.matches()) {
                    return Optional.empty();
                }

                final String encodedFilename = matcher.group(1);
                // URLDecoder turns "+" back into a space, undoing the generator's encoding. A
                // malformed percent escape makes it throw IllegalArgumentException instead of
                // returning empty.
                final String decodedFilename = URLDecoder.decode(encodedFilename, UTF_8);

                return Optional.of(decodedFilename);
            };
        }

        public static final String NAME = "Content-Disposition";

    }

    public static class ContentLength {

        public static final String NAME = "Content-Length";

    }

    public static class RetryAfter {
        public static final String NAME = "Retry-After";
    }

    public static class RateLimitRemaining {
        /**
         * Unlike the other groups, this header name is held in RATE_LIMIT_REMAINING rather than
         * NAME.
         */
        public static final String RATE_LIMIT_REMAINING = "X-Rate-Limit-Remaining";
    }

    public static class CacheControl {
        public static class Value {
            /**
             * These directive values are used as the Cache-Control header value.
             */
            public static final String NO_CACHE = "no-cache";
            public static final String NO_STORE = "no-store";
        }

        public static final String NAME =  "Cache-Control";
    }

    public static class Pragma {
        public static class Value {
            public static final String NO_CACHE = "no-cache";
        }

        public static final String NAME =  "Pragma";
    }

}
