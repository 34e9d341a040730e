/*
 * Groups HTTP header names and common values in nested classes, one per header, alongside small
 * functions that build or parse header values. Authorization, Content-Disposition, Range and
 * Content-Range each pair a generator with a parser. The range functions delegate to
 * BytesRangeWebResolver and ContentRangeUtils. Content-Disposition encodes filenames with
 * URLEncoder on the way out and decodes them with URLDecoder on the way in.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.io.AbsoluteRangeBytesWithLength;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.springframework.http.HttpHeaders;

@SuppressWarnings("SpellCheckingInspection")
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

		public static final String NAME = "Authorization";

		/**
		 * Each generator puts the scheme name and one space in front of the value, and the Parser
		 * functions below strip those same prefixes.
		 */
		public static class Generator {

			/** Bearer generator <b>without</b> authorization value validation! */
			public static Function<@NonNull String, @NonNull String> BEARER = "Bearer %s"::formatted;

			/** Basic generator <b>without</b> authorization value validation! */
			public static Function<@NonNull String, @NonNull String> BASIC = "Basic %s"::formatted;

			/**
			 * Joins username and password with a colon and Base64-encodes the pair through
			 * StringUtil, then adds the Basic prefix through BASIC.
			 */
			public static BiFunction<@NonNull String, @NonNull String, @NonNull String> BASIC_USERNAME_PASSWORD = (username, password) -> {
				String encodedAuth = StringUtil.stringToBase64(username + ":" + password);
				return BASIC.apply(encodedAuth);
			};

		}

		public static class Parser {

			/**
			 * Trims surrounding whitespace first, then passes the case-insensitive removal of the
			 * scheme prefix to StringUtil, which returns an Optional.
			 */
			public static Function<@NonNull String, Optional<String>> BEARER_TOKEN = header -> StringUtil.removePrefixOptIgnoreCase(header.trim(), "Bearer ");

			/**
			 * @see #BEARER_TOKEN
			 */
			public static Function<@NonNull String, Optional<String>> BASIC_TOKEN = header -> StringUtil.removePrefixOptIgnoreCase(header.trim(), "Basic ");

		}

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

		public static final String NAME = "Accept";

		public static class Value {

			public static final String JSON = "application/json";
			public static final String HTML = "text/html";

		}

	}

	public static class AcceptLanguage {

		public static final String NAME = "Accept-Language";

	}

	public static class AcceptEncoding {

		public static final String NAME = "Accept-Encoding";

		public static class Value {

			public static final String ALL = "*";

		}

	}

	public static class ContentType {

		public static final String NAME = "Content-Type";

		public static class Value {

			public static final String JSON = "application/json";
			public static final String HTML = "text/html";
			public static final String HTML_UTF = "text/html;charset=UTF-8";
			public static final String XML = "text/xml";
			public static final String SOAP_XML = "application/soap+xml";
			public static final String APPLICATION_XML = "application/xml";
			public static final String WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

		}

	}

	public static class ContentDisposition {

		public static final String NAME = "Content-Disposition";

		public static class Value {

			public static final String ATTACHMENT = "attachment";
			public static final String INLINE = "inline";

		}

		public static class Generator {

			/**
			 * The filename is URL-encoded inside the quotes, so "a b.pdf" becomes
			 * filename="a+b.pdf". The two generators differ only in their leading token.
			 */
			public static Function<@NonNull String, @NonNull String> ATTACHMENT_AND_FILENAME = filename -> Value.ATTACHMENT + "; filename=\"" + URLEncoder.encode(filename, StandardCharsets.UTF_8) + "\"";
			public static Function<@NonNull String, @NonNull String> INLINE_AND_FILENAME = filename -> Value.INLINE + "; filename=\"" + URLEncoder.encode(filename, StandardCharsets.UTF_8) + "\"";

		}

		public static class Parser {

			/**
			 * Must match the whole header. It captures the text inside the quotes after filename=,
			 * and because .+ is greedy the capture runs to the last quote in the header.
			 */
			private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("^.*filename=\"(.+)\".*$");

			public static Function<@NonNull String, @NonNull Optional<String>> FILENAME = header -> {
				Matcher matcher = CONTENT_DISPOSITION_PATTERN.matcher(header);
				// A header without a quoted filename yields an empty Optional instead of an
				// exception.
				if (!matcher.matches()) {
					return Optional.empty();
				}
				String encodedFilename = matcher.group(1);
				// Reverses the generator's URLEncoder step, so filename="a+b.pdf" yields "a
				// b.pdf".
				String decodedFilename = URLDecoder.decode(encodedFilename, StandardCharsets.UTF_8);
				return Optional.of(decodedFilename);
			};

		}

	}

	public static class ContentLength {

		public static final String NAME = "Content-Length";

	}

	public static class RetryAfter {

		public static final String NAME = "Retry-After";

	}

	public static class RateLimitRemaining {

		public static final String RATE_LIMIT_REMAINING = "X-Rate-Limit-Remaining";

	}

	public static class CacheControl {

		public static final String NAME = "Cache-Control";

		public static class Value {

			public static final String NO_CACHE = "no-cache";
			public static final String NO_STORE = "no-store";

		}

	}

	public static class Pragma {

		public static final String NAME = "Pragma";

		public static class Value {

			public static final String NO_CACHE = "no-cache";

		}

	}

	public static class Range {

		public static final String NAME = "Range";

		/**
		 * Parsing and serializing both delegate to BytesRangeWebResolver. One header may hold
		 * several ranges, hence the list.
		 */
		public static final Function<String, List<BytesRange>> PARSER = BytesRangeWebResolver::parse;

		public static class Generator {

			public static Function<@NonNull BytesRange, @NonNull String> RANGE = BytesRangeWebResolver::serialize;

		}

		public static class Modifiers {

			/**
			 * Returns a modifier that is applied later to outgoing HttpHeaders. A null range makes
			 * it a no-op, so callers need not check before using it.
			 */
			public static Consumer<HttpHeaders> adder(BytesRange range) {
				return httpHeaders -> {
					if (range == null) {
						return;
					}
					httpHeaders.add(Range.NAME, Generator.RANGE.apply(range));
				};
			}

		}

	}

	public static class AcceptRanges {

		public static final String NAME = "Accept-Ranges";

		public static class Value {

			public static final String BYTES = "bytes"; // Only version/type specifier "bytes" is widely accepted for accept-ranges value

		}

	}

	public static class ContentRange {

		public static final String NAME = "Content-Range";

		/**
		 * Both directions delegate to ContentRangeUtils, and DownloadFileStreamConsumer uses the
		 * generator for partial responses.
		 */
		public static final Function<String, AbsoluteRangeBytesWithLength> PARSER = ContentRangeUtils::parse;

		public static class Generator {

			public static Function<AbsoluteRangeBytesWithLength, String> CONTENT_RANGE = ContentRangeUtils::serialize;

		}

	}

}
