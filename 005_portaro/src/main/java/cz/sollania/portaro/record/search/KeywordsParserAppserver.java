/*
 * Turns one search row into the keyword strings used in a Lucene query, choosing the first
 * matching case in a fixed order. Rows of the signature, access-number or UUID datatype become one
 * lowercased, escaped keyword. Any other row that is a valid ISBN or ISSN becomes its normalized
 * value. Otherwise a row flagged asWhole is escaped as one keyword, and the rest are posted as XML
 * to the appserver at PATH, with each "slovo" element of the reply becoming one keyword.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.oxm.AppserverTag;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.lucene.KeywordParseRequest;
import cz.sollania.portaro.search.lucene.KeywordsParser;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.lang.Nullable;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"mappingAppserver","signatureDatatype","accessNumberDatatype"}))
public class KeywordsParserAppserver implements KeywordsParser {

    public static final String PATH = "/vyber_klice";
    // The backslash must stay first: escapeSpecialChars works through this array in order, so
    // escaping it later would double the backslashes already added for other characters.
    public static final char[] SPECIAL_CHARS = new char[] { '\\', '/', ' ', '+', '-', '&', '|', '!', '(', ')', '{', '}', '[', ']', '^', '\"', '~', '*', '?', ':' };
    private static final boolean PRESERVING_STARTS_WITH = false;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final ScalarDatatype signatureDatatype;

    @NonNull
    private final ScalarDatatype accessNumberDatatype;

    @Override
    public List<String> parse(KeywordParseRequest req) {
        // The request is only unpacked here; every decision is made in parseSingleDatatype.
        return parseSingleDatatype(req.row(), req.datatype(), req.luceneQueryField(), req.asWhole());
    }

    private List<String> parseSingleDatatype(@NonNull String row, @NonNull ScalarDatatype datatype, @Nullable String luceneQueryField, boolean asWhole){
        // The datatype is checked before the ISBN test, so a signature that happens to look like
        // an ISBN is still kept whole and is not normalized.
        if(datatype.equals(signatureDatatype) || datatype.equals(accessNumberDatatype) || datatype.equals(CoreConstants.Datatype.UUID)){
            return asWhole(row);
        }
        else if(IsbnChecker.isValidIsbn(row) || IsbnChecker.isValidIssn(row)){
            Isbn isbn = new Isbn(row);
            return List.of(isbn.getNormalizedValue());
        }
        else if(asWhole)
            return asWhole(row);
        else{
            // The POLE child is added only when a field name is given, so the appserver receives
            // just TEXT when luceneQueryField is null.
            AppserverTag elem = AppserverTag.group("vyber_klice").addChild("TEXT",row);
            if(luceneQueryField != null)
                elem.addChild("POLE",luceneQueryField);
            // The appserver does the actual splitting; the handler below maps its XML reply to the
            // list returned here.
            List<String> splittedKeywords = mappingAppserver.call(XmlAppserverRequest.byPost(PATH, elem), new KeywordParserResponseHandler());
            return splittedKeywords;
        }
    }

    @NonNull
    private List<String> asWhole(@NonNull String row) {
        String lowercased = row.strip().toLowerCase(); // without the spaces around it, as the value is stored
        // Escaping runs after lowercasing and stripping, so "  Foo Bar " becomes "foo\ bar", with
        // the inner space escaped and kept as part of one term.
        String lowercasedEscaped = escapeSpecialChars(lowercased);
        return List.of(lowercasedEscaped);
    }

    private String escapeSpecialChars(String searchValue){
        for(char specialChar : SPECIAL_CHARS){
            // String.replace swaps every occurrence, so "a+b+c" becomes "a\+b\+c" in a single pass
            // for '+'.
            searchValue = searchValue.replace(String.valueOf(specialChar), "\\"+specialChar);
        }
        return searchValue;
    }

    private String preserveRightHandExtension(String quotedWord){
        if(quotedWord.length() > 2 && quotedWord.startsWith("\"") && quotedWord.endsWith("\"") && quotedWord.charAt(quotedWord.length()-2) == '*'){
            //remove star from inside the quotes
            quotedWord = quotedWord.replace("*\"", "\"");

            if(quotedWord.contains(" ") || quotedWord.contains("~"))
                //phrases and fuzzy terms stay quoted
                return quotedWord;

            //remove quotes and append star
            quotedWord = quotedWord.substring(1, quotedWord.length() - 1);
            quotedWord = quotedWord + "*";
        }

        return quotedWord;
    }

    // Stateless mapper for the keyword-splitting reply, created anew for each call.
    private static class KeywordParserResponseHandler implements AppserverResponseHandler<List<String>>{

        @Override
        public List<String> mapResponse(Document document) {
            // getChildren returns only direct children of the root named "slovo", in document
            // order; a reply with none of them yields an empty keyword list.
            List<Element> wordElements = document.getRootElement().getChildren("slovo");
            return ListUtil.convertStrict(wordElements, Element::getText);
        }
    }
}
