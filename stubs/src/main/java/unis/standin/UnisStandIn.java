/*
 * Stand-in for the UNIS people web service (outside system, not rebuilt); 083_unis UnisClient calls it
 * with Feign, SOAP 1.1 envelopes as XML, both operations on POST {base}/PersonWS, HTTP Basic with
 * the one API account given at its start (a wrong account answers 401).
 * The persons it knows are the ones a caller puts with putPerson (login, the person's elements,
 * its relations), each stamped with the day it was put:
 * findUpdatedPeople(updatedMin) answers the logins of the persons put on or after that day;
 * findReaderInfo(login) answers the person (its elements as given, the relations wrapped in
 * <relations><relation>), or a SOAP fault (HTTP 500) for an unknown login.
 * Plain JDK HTTP server, in memory.
 */
package unis.standin;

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
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class UnisStandIn implements AutoCloseable {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE_NS = "http://people-service.example/PersonWS/";

    private record Person(Map<String, Object> elements, List<Map<String, String>> relations, LocalDate updated) {}

    private final HttpServer server;
    private final String authorization;
    private final Map<String, Person> persons = new LinkedHashMap<>();

    private UnisStandIn(HttpServer server, String user, String password) {
        this.server = server;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static UnisStandIn start(int port, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        UnisStandIn standIn = new UnisStandIn(server, user, password);
        server.createContext("/PersonWS", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Puts (or replaces) a person: its elements in order (firstName, lastName, email, birthDate...;
     * a Map value is an element with children, e.g. residencyAddress), and its relations (relationId,
     * relationTypeId, beginDate, endDate, orgUnitAbbrev...). The person counts as updated today.
     */
    @SafeVarargs
    public final synchronized void putPerson(String login, Map<String, Object> elements, Map<String, String>... relations) {
        persons.put(login, new Person(elements, List.of(relations), LocalDate.now()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element updated = first(request, "findUpdatedPeople");
            Element readerInfo = first(request, "findReaderInfo");
            if (updated != null) {
                send(exchange, 200, envelope(updatedPeople(LocalDate.parse(childText(updated, "updatedMin")))));
            } else if (readerInfo != null) {
                String login = childText(readerInfo, "login");
                String person = readerInfo(login);
                if (person == null) {
                    send(exchange, 500, envelope("<S:Fault><faultcode>S:Client</faultcode><faultstring>" + escape("Person " + login + " not found") + "</faultstring></S:Fault>"));
                } else {
                    send(exchange, 200, envelope(person));
                }
            } else {
                send(exchange, 500, envelope("<S:Fault><faultcode>S:Client</faultcode><faultstring>Unknown operation</faultstring></S:Fault>"));
            }
        } catch (Exception e) {
            send(exchange, 500, envelope("<S:Fault><faultcode>S:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></S:Fault>"));
        }
    }

    private synchronized String updatedPeople(LocalDate updatedMin) {
        StringBuilder xml = new StringBuilder("<ns:findUpdatedPeopleResponse xmlns:ns=\"" + SERVICE_NS + "\">");
        persons.forEach((login, person) -> {
            if (!person.updated().isBefore(updatedMin)) {
                xml.append(element("login", login));
            }
        });
        return xml.append("</ns:findUpdatedPeopleResponse>").toString();
    }

    private synchronized String readerInfo(String login) {
        Person person = persons.get(login);
        if (person == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<ns:findReaderInfoResponse xmlns:ns=\"" + SERVICE_NS + "\"><person>").append(element("login", login));
        person.elements().forEach((name, value) -> xml.append(element(name, value)));
        xml.append("<relations>");
        person.relations().forEach(relation -> xml.append(element("relation", relation)));
        return xml.append("</relations></person></ns:findReaderInfoResponse>").toString();
    }

    private static String element(String name, Object value) {
        if (value instanceof Map<?, ?> children) {
            StringBuilder xml = new StringBuilder("<" + name + ">");
            children.forEach((child, childValue) -> xml.append(element(String.valueOf(child), childValue)));
            return xml.append("</").append(name).append(">").toString();
        }
        return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
    }

    private static Element first(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS(SERVICE_NS, localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String childText(Element parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (localName.equals(child.getLocalName())) {
                return child.getTextContent().trim();
            }
        }
        throw new IllegalArgumentException("Missing element " + localName);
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
