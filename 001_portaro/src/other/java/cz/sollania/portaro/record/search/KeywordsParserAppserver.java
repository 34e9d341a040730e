/*
 * Turns a search row into keyword strings for a Lucene query. For the signature or access-number
 * datatype, the row is lowercased and its Lucene special characters are escaped locally. A valid
 * ISBN or ISSN returns its trimmed value. Any other row is posted as a vyber_klice request (TEXT
 * plus an optional POLE) to the appserver. KeywordParserResponseHandler then maps each returned
 * slovo element to one keyword.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.oxm.AppserverTag;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.lucene.KeywordParseRequest;
import cz.sollania.portaro.search.lucene.KeywordsParser;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class KeywordsParserAppserver implements KeywordsParser {

    public static final String PATH = "/vyber_klice";
    /**
     * Backslash comes first, so the backslashes added for the later characters are not escaped a
     * second time.
     */
    public static final char[] SPECIAL_CHARS = {'\\', '/', ' ', '+', '-', '&', '|', '!', '(', ')',
        '{', '}', '[', ']', '^', '"', '~', '*', '?', ':'};

    private static final boolean PRESERVING_STARTS_WITH = true;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final String signatureDatatype;

    @NonNull
    private final String accessNumberDatatype;

    @Override
    public List<String> parse(KeywordParseRequest req) {
        return parseSingleDatatype(req.getRow(), req.getDatatype(),
                req.getLuceneQueryField()).collect(Collectors.toList());
    }

    private Stream<String> parseSingleDatatype(@NonNull String row, @NonNull String datatype,
            @Nullable String luceneQueryField) {
        // Signature needs an exact match, while the access-number datatype only has to occur
        // inside datatype.
        if (datatype.equals(signatureDatatype) || datatype.contains(accessNumberDatatype)) {
            String lowercased = row.toLowerCase();
            // Example: "A+B (x)" becomes "a\+b\ \(x\)", and it is returned as a single keyword.
            final String lowercasedEscaped = escapeSpecialChars(lowercased);
            return Stream.of(lowercasedEscaped);
        }

        // A row that passes either check bypasses the appserver call entirely.
        if (IsbnChecker.isValidIsbn(row) || IsbnChecker.isValidIssn(row)) {
            var isbn = new Isbn(row);
            return Stream.of(isbn.getTrimmedValue());
        }

        AppserverTag elem = AppserverTag.group("vyber_klice")
                .addChild("TEXT", row);

        if (luceneQueryField != null) {
            elem.addChild("POLE", luceneQueryField);
        }

        // The returned stream is built by the handler from the parsed response document.
        return mappingAppserver.call(XmlAppserverRequest.byPost("/vyber_klice", elem),
                new KeywordParserResponseHandler(PRESERVING_STARTS_WITH));
    }

    private String escapeSpecialChars(String searchValue) {
        for (char specialChar : SPECIAL_CHARS) {
            searchValue = searchValue.replace(String.valueOf(specialChar), "\\" + specialChar);
        }
        return searchValue;
    }

    @RequiredArgsConstructor
    private static class KeywordParserResponseHandler implements AppserverResponseHandler<Stream<String>> {
        private final boolean preserveStartsWith;

        @Override
        public Stream<String> mapResponse(Document document) {
            // Only direct children of the root named slovo are read, and each child's text becomes
            // one keyword, in document order.
            return document.getRootElement()
                    .getChildren("slovo")
                    .stream()
                    .map(Element::getText)
                    .map(slovo -> {
                        if (preserveStartsWith) {
                            return preserveRightHandExtension(slovo);
                        } else {
                            return slovo;
                        }
                    });
        }

        private String preserveRightHandExtension(String quotedWord) {
            // Turns "HUMOR*" into HUMOR*; a quoted phrase only loses the asterisk before the closing quote
            if (quotedWord.length() > 2
                    && quotedWord.startsWith("\"")
                    && quotedWord.endsWith("\"")
                    && quotedWord.charAt(quotedWord.length() - 2) == '*'
            ) {
                // This removes every asterisk-quote pair in the word, not only the last one.
                quotedWord = quotedWord.replace("*\"", "\"");
                // A word containing a space or a tilde stays quoted. For example, "red fox*"
                // becomes "red fox" and keeps its quotes.
                if (!quotedWord.contains(" ") && !quotedWord.contains("~")) {
                    quotedWord = quotedWord.substring(1, quotedWord.length() - 1);
                    quotedWord = quotedWord + '*';
                }
            }
            return quotedWord;
        }
    }
}
