/*
 * Stand-in for the obalkyknih.cz cover and metadata API (outside system, not rebuilt). 076_obalkyknih
 * fixes its hosts (https://cache.obalkyknih.cz, cache2, cache3); the caller hands in the server those
 * names lead to and the books it serves (addBook: ISBN, cover image bytes, citation, table of contents).
 * GET /api/cover?multi={"isbn":["..."]} (or {"isbn":"..."}): the cover image of the first book with one
 * of the ISBNs, 404 when none;
 * GET /api/books?multi=[{"isbn":[...]}]: a JSON array with the metadata of the first matching book
 * (book_id, csn_iso_690, cover_preview510_url, backlink_url, toc_pdf_url, toc_full_text,
 * flag_bare_record 0), [] when none;
 * GET /file/cover/{book_id}/preview510: the book's cover image (the URL the metadata names);
 * GET /file/toc/{book_id}/pdf: the book's table of contents as a one-page PDF (the URL the metadata names).
 * In memory, plain JDK HTTP(S) server.
 */
package obalkyknih.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ObalkyknihStandIn implements AutoCloseable {

    /** A book the service knows: its ISBN (normalized, as the program sends it), cover image, citation and table of contents. */
    public record Book(String isbn, byte[] cover, String citation, String toc) {
        String id() {
            return "b" + isbn;
        }
    }

    private final HttpServer server;
    private final List<Book> books = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper();

    private ObalkyknihStandIn(HttpServer server) {
        this.server = server;
    }

    /** Serves the API on the given server (e.g. an HttpsServer for the fixed host names) and starts it. */
    public static ObalkyknihStandIn start(HttpServer server) {
        ObalkyknihStandIn standIn = new ObalkyknihStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public void addBook(Book book) {
        books.add(book);
    }

    /** Path and decoded query of each request received so far. */
    public List<String> requests() {
        return List.copyOf(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        requests.add(path + (params.isEmpty() ? "" : "?" + params));
        try {
            if (path.equals("/api/cover")) {
                Optional<Book> book = find(mapper.readTree(params.getOrDefault("multi", "{}")));
                if (book.isPresent()) {
                    send(exchange, 200, "image/png", book.get().cover());
                } else {
                    send(exchange, 404, "text/plain", "cover not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/api/books")) {
                JsonNode queries = mapper.readTree(params.getOrDefault("multi", "[]"));
                List<Map<String, Object>> answer = new ArrayList<>();
                String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
                find(queries.path(0)).ifPresent(book -> {
                    Map<String, Object> metadata = new LinkedHashMap<>();
                    metadata.put("book_id", book.id());
                    metadata.put("csn_iso_690", book.citation());
                    metadata.put("cover_preview510_url", base + "/file/cover/" + book.id() + "/preview510");
                    metadata.put("backlink_url", "https://www.obalkyknih.cz/view?isbn=" + book.isbn());
                    metadata.put("toc_pdf_url", book.toc() == null ? null : base + "/file/toc/" + book.id() + "/pdf");
                    metadata.put("toc_full_text", book.toc());
                    metadata.put("flag_bare_record", 0);
                    answer.add(metadata);
                });
                send(exchange, 200, "application/json", mapper.writeValueAsBytes(answer));
            } else if (path.startsWith("/file/cover/") && path.endsWith("/preview510")) {
                String id = path.substring("/file/cover/".length(), path.length() - "/preview510".length());
                Optional<Book> book = books.stream().filter(b -> b.id().equals(id)).findFirst();
                if (book.isPresent()) {
                    send(exchange, 200, "image/png", book.get().cover());
                } else {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/file/toc/") && path.endsWith("/pdf")) {
                String id = path.substring("/file/toc/".length(), path.length() - "/pdf".length());
                Optional<Book> book = books.stream().filter(b -> b.id().equals(id) && b.toc() != null).findFirst();
                if (book.isPresent()) {
                    send(exchange, 200, "application/pdf", pdf(book.get().toc()));
                } else {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "unknown path".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            send(exchange, 400, "text/plain", ("bad query: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The first book having one of the query's ISBNs (a value or an array of values). */
    private Optional<Book> find(JsonNode query) {
        List<String> isbns = new ArrayList<>();
        JsonNode isbn = query.path("isbn");
        if (isbn.isArray()) {
            isbn.forEach(value -> isbns.add(value.asText()));
        } else if (isbn.isTextual()) {
            isbns.add(isbn.asText());
        }
        return books.stream().filter(book -> isbns.contains(book.isbn())).findFirst();
    }

    /** A one-page PDF with the text (the scanned table of contents the service serves). */
    private static byte[] pdf(String text) throws IOException {
        try (org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument()) {
            org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
            document.addPage(page);
            try (org.apache.pdfbox.pdmodel.PDPageContentStream content = new org.apache.pdfbox.pdmodel.PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(50, 700);
                content.showText(java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "")); // the font's encoding has no Czech carons
                content.endText();
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
