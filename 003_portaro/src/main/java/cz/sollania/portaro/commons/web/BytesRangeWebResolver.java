/*
 * Resolves an HTTP byte Range from a request. The raw header string comes from the delegate
 * resolver, parse splits it into BytesRange items, and tryResolve accepts at most one of them.
 * serialize does the reverse for a single range.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Parses bytes range web header
 *
 */
@RequiredArgsConstructor
public final class BytesRangeWebResolver implements WebResolver<BytesRange> {

    @NonNull
    private final WebResolver<String> delegate;

    @Override
    public Optional<BytesRange> tryResolve(@NonNull HttpServletRequest request) {
        // A missing or blank header gives an empty list and so an empty result.
        Optional<String> headerValue = delegate.tryResolve(request);
        List<BytesRange> ranges = headerValue
            .map(BytesRangeWebResolver::parse)
            .orElse(List.of());
        // headerValue.get() is safe here, because a non-empty list can only come from a present
        // header.
        if (ranges.size() > 1) {
            throw new HttpBadRequestException("More than one Range is not supported: %s".formatted(headerValue.get()));
        }
        return ListUtil.firstOrEmptyOptional(ranges);
    }

    /**
     * Parses range header string value to the range
     */
    public static List<BytesRange> parse(String rawRanges) throws HttpBadRequestException {
        if (StringUtil.isNullOrBlank(rawRanges)) {
            return List.of();
        }
        // The unit prefix is compared case-insensitively. Input shorter than six characters is
        // compared whole, so it cannot match and is rejected.
        String type = rawRanges.length() >= 6 ? rawRanges.substring(0, 6) : rawRanges;
        if (!"bytes=".equalsIgnoreCase(type)) {
            throw new HttpBadRequestException("Malformed Range header value: %s".formatted(rawRanges));
        }
        List<BytesRange> ret = new ArrayList<>();
        // Both comma and space act as delimiters. For example, "bytes=0-99, 200-" yields the
        // tokens "0-99" and "200-", and each is parsed by BytesRange.fromRangeString.
        StringTokenizer st = new StringTokenizer(rawRanges.substring(6), ", ");
        while (st.hasMoreTokens()) {
            String nextRangeStr = st.nextToken();
            try {
                ret.add(BytesRange.fromRangeString(nextRangeStr));
            } catch (BytesRange.ParseException e) {
                // A bad token becomes a bad-request error that keeps the original parse error as
                // its cause.
                throw new HttpBadRequestException("Malformed Range header value", e);
            }
        }
        return ret;
    }

    /**
     * Serializes range to the form for the header value, e.g. "bytes=1-2"
     */
    @NonNull
    public static String serialize(@NonNull BytesRange range) {
        return "bytes=%s".formatted(range.toRangeString());
    }
}
