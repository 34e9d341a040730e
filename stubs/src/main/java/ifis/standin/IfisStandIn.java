/*
 * Stand-in for the IFIS accounting system's SOAP import of documents (outside system, not rebuilt);
 * 072_ifis IfisClient posts SOAP 1.1 envelopes (novyDokladRequest of namespace ImpODFA, a WS-Security
 * username token in the header) with Feign to the URL of setting integ.ifis/soapUrl.
 * It records every document it receives (credentials, header fields, lines) and answers
 * novyDokladResponse status="true"; a document whose vsmb (variable symbol) it already holds, received
 * before or put by putDocument, is answered status="false" with <chyba> "... již v iFIS existuje".
 * Plain JDK HTTP server, in memory.
 */
package ifis.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public final class IfisStandIn implements AutoCloseable {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String IFIS_NS = "http://ifis.bbm.cz/v1080/ImpODFA";

    /**
     * One received document: the token's username and password, the header fields (mena, vsmb, zppl,
     * datd, vf, krechNr, prpartn) and the lines (text, cenc, hdan, sazba, stav), and whether IFIS took it.
     */
    public record Received(String username, String password, Map<String, String> header, List<Map<String, String>> lines, boolean accepted) {}

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Set<String> held = new HashSet<>();

    private IfisStandIn(HttpServer server) {
        this.server = server;
    }

    public static IfisStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        IfisStandIn standIn = new IfisStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A document IFIS already holds under the variable symbol (e.g. sent by an earlier export). */
    public synchronized void putDocument(String vsmb) {
        held.add(vsmb);
    }

    public synchronized List<Received> received() {
        return List.copyOf(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element token = first(request.getDocumentElement(), WSSE_NS, "UsernameToken");
            Element doklad = first(request.getDocumentElement(), IFIS_NS, "novyDokladRequest");
            if (token == null || doklad == null) {
                send(exchange, 500, envelope("<S:Fault><faultcode>S:Client</faultcode><faultstring>Unknown operation</faultstring></S:Fault>"));
                return;
            }
            Map<String, String> header = children(first(doklad, IFIS_NS, "hlavicka"));
            List<Map<String, String>> lines = new ArrayList<>();
            NodeList radky = doklad.getElementsByTagNameNS(IFIS_NS, "radek");
            for (int i = 0; i < radky.getLength(); i++) {
                lines.add(children((Element) radky.item(i)));
            }
            String vsmb = header.get("vsmb");
            boolean accepted;
            synchronized (this) {
                accepted = held.add(vsmb);
                received.add(new Received(text(first(token, WSSE_NS, "Username")), text(first(token, WSSE_NS, "Password")), header, lines, accepted));
            }
            String response = accepted
                    ? "<ns:novyDokladResponse xmlns:ns=\"" + IFIS_NS + "\" status=\"true\"/>"
                    : "<ns:novyDokladResponse xmlns:ns=\"" + IFIS_NS + "\" status=\"false\"><ns:chyba><ns:zprava>"
                            + escape("Doklad s VS " + vsmb + " již v iFIS existuje") + "</ns:zprava></ns:chyba></ns:novyDokladResponse>";
            send(exchange, 200, envelope(response));
        } catch (Exception e) {
            send(exchange, 500, envelope("<S:Fault><faultcode>S:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></S:Fault>"));
        }
    }

    private static Map<String, String> children(Element parent) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element element) {
                values.put(element.getLocalName(), text(element));
            }
        }
        return values;
    }

    private static Element first(Element parent, String namespace, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP_NS + "\"><S:Header/><S:Body>" + body + "</S:Body></S:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
