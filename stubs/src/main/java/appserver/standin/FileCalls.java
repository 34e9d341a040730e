/*
 * Stand-in for the appserver's file data call, GET /fulltext?id=<file id>&data=original|thumbnail|text
 * (AppserverFileDataStreamer of the program), with an optional Range header "bytes=a-b": it answers
 * the bytes of the file row fulltext_soubory from the same database (original: the data column, or
 * the file at filepath under the blob directory of the setting file/blobDir; thumbnail and text:
 * the columns of that name, as far as they were stored, named after the file as the JPEG image
 * (.jpg) and the plain text (.txt) they are, as the program names its own). It is not the real server, which also
 * makes thumbnails and extracts texts: a file without them is answered 404.
 */
package appserver.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileCalls {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private FileCalls() {
	}

	static void fulltext(AppserverStandIn standIn, HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String id = param(query, "id");
		String kind = param(query, "data");
		try {
			byte[] data;
			String filename;
			try (Connection connection = standIn.connect();
				 PreparedStatement statement = connection.prepareStatement("select filename, nazev, data, filepath, thumbnail, text from fulltext_soubory where id_fulltext = ?")) {
				statement.setLong(1, Long.parseLong(id == null ? "" : id));
				try (ResultSet rs = statement.executeQuery()) {
					if (!rs.next()) {
						answer(exchange, 404, AppserverStandIn.error(404, "File " + id + " does not exist"));
						return;
					}
					filename = rs.getString("filename") != null ? rs.getString("filename") : rs.getString("nazev");
					data = switch (kind == null ? "original" : kind) {
						case "original" -> rs.getString("filepath") != null ? Files.readAllBytes(blobDir(connection).resolve(rs.getString("filepath"))) : rs.getBytes("data");
						case "thumbnail" -> rs.getBytes("thumbnail");
						case "text" -> rs.getString("text") == null ? null : rs.getString("text").getBytes(StandardCharsets.UTF_8);
						default -> throw new AppserverStandIn.RequestException(3, "Unknown file data " + kind);
					};
					if (("thumbnail".equals(kind) || "text".equals(kind)) && filename != null) {
						filename = filename.replaceFirst("(?<=.)\\.[^.]*$", "") + ("thumbnail".equals(kind) ? ".jpg" : ".txt");
					}
				}
			}
			if (data == null) {
				answer(exchange, 404, AppserverStandIn.error(404, "File " + id + " has no " + kind + " data"));
				return;
			}
			send(exchange, data, filename, exchange.getRequestHeaders().getFirst("Range"));
		} catch (NumberFormatException | SQLException | AppserverStandIn.RequestException e) {
			answer(exchange, 400, AppserverStandIn.error(3, String.valueOf(e.getMessage())));
		}
	}

	/**
	 * {@code /ulozit_blob} (the program's RemoteFilesystemService): {@code <blob><UUID>u</UUID><DATA>base64</DATA></blob>}
	 * is written under the blob directory at data/u[0-2]/u[2-4]/u[4-6]/u, as the program lays out its own, and answered
	 * {@code <blob><CESTA>that relative path</CESTA><VELIKOST>size</VELIKOST></blob>}.
	 */
	static String storeBlob(AppserverStandIn standIn, org.w3c.dom.Element request) throws SQLException {
		String uuid = AppserverStandIn.text(request, "UUID");
		byte[] data = java.util.Base64.getDecoder().decode(AppserverStandIn.text(request, "DATA"));
		String path = String.join("/", "data", uuid.substring(0, 2), uuid.substring(2, 4), uuid.substring(4, 6), uuid);
		try (Connection connection = standIn.connect()) {
			Path file = blobDir(connection).resolve(path);
			Files.createDirectories(file.getParent());
			Files.write(file, data, java.nio.file.StandardOpenOption.CREATE_NEW);
		} catch (IOException e) {
			throw new AppserverStandIn.RequestException(3, "Blob " + uuid + " cannot be stored: " + e);
		}
		return "<blob>" + AppserverStandIn.tag("CESTA", path) + AppserverStandIn.tag("VELIKOST", String.valueOf(data.length)) + "</blob>";
	}

	private static Path blobDir(Connection connection) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select hodnota from ini_file where fk_sekce = 'file' and fk_klic = 'blobDir' and hodnota is not null and (fk_pujc is null or fk_pujc in (select id_pujc from def_pujc where fk_nadr is null)) order by fk_pujc")) {
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new AppserverStandIn.RequestException(3, "Setting file/blobDir is not set");
				}
				return Path.of(rs.getString(1));
			}
		}
	}

	/** The whole data, or the part a Range header "bytes=a-b" asks for (206 with Content-Range). */
	private static void send(HttpExchange exchange, byte[] data, String filename, String range) throws IOException {
		int status = 200;
		byte[] body = data;
		if (range != null) {
			Matcher matcher = RANGE.matcher(range.strip());
			int total = data.length;
			int from = 0;
			int to = total - 1;
			if (matcher.matches() && !matcher.group(1).isEmpty()) {
				from = Integer.parseInt(matcher.group(1));
				to = matcher.group(2).isEmpty() ? total - 1 : Math.min(Integer.parseInt(matcher.group(2)), total - 1);
			} else if (matcher.matches() && !matcher.group(2).isEmpty()) {
				from = Math.max(0, total - Integer.parseInt(matcher.group(2)));
			}
			if (!matcher.matches() || from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
				answer(exchange, 416, AppserverStandIn.error(416, "Range " + range + " is not satisfiable"));
				return;
			}
			status = 206;
			body = Arrays.copyOfRange(data, from, to + 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		if (filename != null) {
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(filename, StandardCharsets.UTF_8) + "\"");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String param(String rawQuery, String name) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
