/*
 * Tests KeywordsParserAppserver with a stub appserver that records each request. Whatever it is
 * asked, the stub replies with a vyber_klice element holding the words war and peace. The tests
 * check which parse requests are answered locally and which go through the appserver.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverErrorHandler;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.search.lucene.KeywordParseRequest;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class KeywordsParserAppserverTest {

    private final List<XmlAppserverRequest> calls = new ArrayList<>();

    /**
     * Both overloads record the request and give the same reply; the three-argument one ignores
     * its error handler.
     */
    private final MappingAppserverService appserver = new MappingAppserverService() {
        @Override
        public <T> T call(XmlAppserverRequest request, AppserverResponseHandler<T> responseHandler) {
            calls.add(request);
            Element root = new Element("vyber_klice");
            root.addContent(new Element("slovo").setText("war"));
            root.addContent(new Element("slovo").setText("peace"));
            return responseHandler.mapResponse(new Document(root));
        }

        @Override
        public <T> T call(XmlAppserverRequest request, AppserverResponseHandler<T> responseHandler, AppserverErrorHandler<T> errorHandler) {
            return call(request, responseHandler);
        }
    };

    private final KeywordsParserAppserver parser = new KeywordsParserAppserver(appserver, new ScalarDatatype("SIGNATURA"), new ScalarDatatype("PRIR_CISLO"));

    @Test
    void signatureIsOneLowercasedEscapedKeywordWithoutAppserver() {
        // "A/12 B" becomes the single keyword a\/12\ b: lowercased, with the slash and the space
        // escaped by backslashes, and no appserver call.
        assertEquals(List.of("a\\/12\\ b"), parser.parse(new KeywordParseRequest("SIGNATURA", "signatura", "A/12 B")));
        assertEquals(0, calls.size());
    }

    @Test
    void textIsSplitByAppserver() {
        // The keywords come from the stub's reply, not from the input, and exactly one appserver
        // call is made.
        assertEquals(List.of("war", "peace"), parser.parse(new KeywordParseRequest("TEXT", "nazev", "War and Peace")));
        assertEquals(1, calls.size());
    }
}
