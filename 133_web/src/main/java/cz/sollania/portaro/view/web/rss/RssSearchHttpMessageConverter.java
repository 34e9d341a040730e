/*
 * Writes a search result as an RSS 2.0 document when application/rss+xml is the negotiated
 * response type, and refuses to read that format. On each write, the current department supplies
 * the server URL and locale, and the search supplies the channel title and the query. Each record
 * of the search's last result becomes one item, whose description is built from its subtitle,
 * primary authors, publishers and ISBNs. The XML is assembled by string concatenation with every
 * inserted value XML-escaped, then copied to the response body as UTF-8.
 */
package cz.sollania.portaro.view.web.rss;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringEscapeUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.prop.ObjectPropertyKey;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.prop.RecordPropertyKeys;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.view.SearchTextResolver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.util.StreamUtils;

public class RssSearchHttpMessageConverter extends AbstractHttpMessageConverter<Search<MapBackedParams, Record, RangePaging>> {

    @NonNull private final Translator<Department> translator;
    @NonNull private final ContextualProvider<Department, @NonNull Locale> defaultLocaleProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull private final Provider<Department> departmentProvider;
    @NonNull private final SearchTextResolver searchTitleResolver;

    public RssSearchHttpMessageConverter(@NonNull Translator<Department> translator, @NonNull ContextualProvider<Department, @NonNull Locale> defaultLocaleProvider, @NonNull ContextualProvider<Department, @NonNull String> serverUrlProvider, @NonNull Provider<Department> departmentProvider, @NonNull SearchTextResolver searchTitleResolver) {
        // The media type carries no charset, but the body is always written as UTF-8 in
        // writeInternal.
        super(new MediaType("application", "rss+xml"));
        this.translator = translator;
        this.defaultLocaleProvider = defaultLocaleProvider;
        this.serverUrlProvider = serverUrlProvider;
        this.departmentProvider = departmentProvider;
        this.searchTitleResolver = searchTitleResolver;
    }

    @Override
    protected boolean supports(@NonNull Class<?> clazz) {
        // Generic types are erased at runtime, so any Search class passes this check whatever its
        // parameters and results hold.
        return Search.class.isAssignableFrom(clazz);
    }

    @Override
    protected @NonNull Search<MapBackedParams, Record, RangePaging> readInternal(@NonNull Class<? extends Search<MapBackedParams, Record, RangePaging>> clazz, @NonNull HttpInputMessage inputMessage) throws HttpMessageNotReadableException {
        throw new UnsupportedOperationException("Read for RSS format search is not supported, "
                + "only write");
    }

    @Override
    protected void writeInternal(Search<MapBackedParams, Record, RangePaging> search, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        Department ctx = departmentProvider.get();
        List<Record> searchedDocuments = search.getLastResult().content();
        String serverUrl = serverUrlProvider.getOn(ctx);
        Locale locale = defaultLocaleProvider.getOn(ctx);
        // If no title can be resolved, the write stops with IllegalStateException instead of
        // emitting an empty channel title.
        Text title = searchTitleResolver.resolveText(search, ctx, locale).orElseThrow(IllegalStateException::new);
        // The channel link points back to the search API and carries only the q parameter of the
        // last query.
        String searchUrl = new UrlCreator()
                .serverBaseUrl(serverUrl)
                .path("/api/search")
                .addParameter(CoreSearchParams.Q.getName(), search.getLastDynamicParams().get(CoreSearchParams.Q))
                .build();

        // A text block that follows a + starts on its next line, with indentation stripped to its
        // least-indented line, so each value sits directly between its tags, e.g. "<title>" +
        // value + "</title>".
        String xml = """
                <?xml version="1.0" encoding="UTF-8" ?>
                <rss version="2.0">
                  <channel>
                    <title>""" + esc(title.localize(translator, ctx, locale)) + """
                </title>
                    <link>""" + esc(searchUrl) + """
                </link>
                """
                + getItems(searchedDocuments, ctx, locale) + """

                  </channel>
                </rss>""";

        StreamUtils.copy(xml, StandardCharsets.UTF_8, outputMessage.getBody());
    }

    /**
     * Null records in the result are skipped, and item strings are joined with no separator.
     */
    private String getItems(List<Record> documents, Department ctx, Locale locale) {
        return documents.stream()
                .filter(Objects::nonNull)
                .map(document -> getItem(document, ctx, locale))
                .collect(Collectors.joining());
    }

    private String getItem(Record document, Department ctx, Locale locale) {
        Stream<Text> texts = Stream.concat(Stream.concat(Stream.concat(
                getPropertyTextStream(document, RecordPropertyKeys.SUBTITLE),
                getPropertyTextStream(document, RecordPropertyKeys.PRIMARY_AUTHORS)),
                getPropertyTextStream(document, RecordPropertyKeys.PUBLISHERS)),
                getPropertyTextStream(document, RecordPropertyKeys.ISBNS));
        // For example, subtitle "S", authors "A" and "B", no publishers and ISBN "I" give the
        // description "S, A, B, I".
        String desc = texts.map(text -> text.localize(translator, ctx, locale))
                .collect(Collectors.joining(", "));

        return "    <item>\n      <title>" + esc(document.getName()) + """
                </title>
                      <description>""" + esc(desc) + """
                </description>
                      <link>""" + esc(serverUrlProvider.getOn(ctx) + PortaroUrls.getRecordPath(document)) + """
                </link>
                    </item>""";
    }

    @NonNull
    private static Stream<Text> getPropertyTextStream(Record document, ObjectPropertyKey<? extends List<? extends Labeled>> objectPropertyKey) {
        // A property that is found contributes the text of each labeled entry in its list, and a
        // property that is not found contributes nothing.
        return document.getProps().find(objectPropertyKey).stream()
                .flatMap(labeleds -> labeleds.stream().map(Labeled::getText));
    }

    private String esc(String s) {
        // Every value inserted into the XML passes through this XML 1.0 escaping first.
        return StringEscapeUtil.escapeXml10(s);
    }
}
