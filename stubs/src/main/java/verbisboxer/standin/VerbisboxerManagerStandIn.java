/*
 * Stand-in for the Verbisboxer manager (the outside server that manages the book-box stations of
 * the Verbisbox lockers: their boxes and the shipments of items placed into them for readers), as
 * 051's ContextualVerbisboxerManagerApiClient calls it; it is not the real server. It keeps in
 * memory what it is sent:
 * - POST /oauth/token (grant_type=client_credentials, HTTP Basic client id and secret) issues a
 *   bearer token when client accounts were given at its start; then every other call needs one.
 * - POST /stations/{id}/state {"boxes":[{"label":.., "capacity": items}]}: a station (the locker
 *   device) reports its boxes; boxes keep their id and content by label, new ones get a new id.
 * - GET /stations/{id}/state: the station's boxes, each with the bundle it holds (or null).
 * - GET /stations/{id}/shipments, GET /shipments/{id}: shipments as {id, stationId, userId,
 *   phoneNumber, bundles:[{id, shipmentId, userId, boxId, items:[{id, exemplarId}]}]}.
 * - POST /stations/{id}/shipments {userId, userName, phoneNumber, items:[exemplar ids]}: a new
 *   shipment, its items in bundles filling free boxes in order up to each box's capacity (409 when
 *   the free boxes do not hold them all).
 * - POST /shipments/{id}/items-move {items:[item ids], bundle}: moves items into another bundle of
 *   the shipment (none when one is not of the shipment: 404); a bundle left empty frees its box and is dropped.
 * - POST /bundles/{id}/box {box}: moves a bundle into a free box of the same station that holds its
 *   items (409 when the box's capacity is smaller).
 * Errors answer {"error": text} with 400, 401, 404 or 409.
 * Plain JDK HTTP server and Jackson. Start: java verbisboxer.standin.VerbisboxerManagerStandIn PORT [clientId=secret ...]
 */
package verbisboxer.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VerbisboxerManagerStandIn implements AutoCloseable {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final HttpServer server;
	private final Map<String, String> clientSecrets;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Station id to its boxes (in reported order). */
	private final Map<UUID, List<Box>> stations = new HashMap<>();
	private final Map<UUID, Shipment> shipments = new LinkedHashMap<>();

	private static final class Box {
		final UUID id = UUID.randomUUID();
		final String label;
		int capacity;
		Bundle bundle;
		Box(String label) {
			this.label = label;
		}
	}

	private static final class Bundle {
		final UUID id = UUID.randomUUID();
		final Shipment shipment;
		final List<Map<String, Object>> items = new ArrayList<>();
		Box box;
		Bundle(Shipment shipment) {
			this.shipment = shipment;
		}
	}

	private static final class Shipment {
		final UUID id = UUID.randomUUID();
		UUID stationId;
		int userId;
		String userName;
		String phoneNumber;
		final List<Bundle> bundles = new ArrayList<>();
	}

	private static final class RequestException extends RuntimeException {
		final int status;
		RequestException(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private VerbisboxerManagerStandIn(HttpServer server, Map<String, String> clientSecrets) {
		this.server = server;
		this.clientSecrets = clientSecrets;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> clients = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			clients.put(pair[0], pair[1]);
		}
		VerbisboxerManagerStandIn standIn = start(Integer.parseInt(args[0]), clients);
		System.out.println("Verbisboxer manager stand-in on port " + standIn.port());
	}

	/** Starts the server on the port (0 = a free one); with client accounts (id to secret), calls need a token. */
	public static VerbisboxerManagerStandIn start(int port, Map<String, String> clients) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		VerbisboxerManagerStandIn standIn = new VerbisboxerManagerStandIn(server, Map.copyOf(clients));
		server.createContext("/", exchange -> {
			try (exchange) {
				standIn.handle(exchange);
			}
		});
		server.start();
		return standIn;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = answer(exchange, body);
		} catch (RequestException e) {
			status = e.status;
			answer = Map.of("error", e.getMessage());
		} catch (IllegalArgumentException | NullPointerException | IOException e) {
			status = 400;
			answer = Map.of("error", "Bad request: " + e.getMessage());
		}
		byte[] bytes = MAPPER.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private Object answer(HttpExchange exchange, String body) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		if (method.equals("POST") && String.join("/", path).endsWith("oauth/token")) {
			return token(exchange, body);
		}
		checkToken(exchange);
		JsonNode json = body.isBlank() ? MAPPER.createObjectNode() : MAPPER.readTree(body);
		synchronized (this) {
			if (path.length == 3 && path[0].equals("stations") && path[2].equals("state")) {
				UUID stationId = UUID.fromString(path[1]);
				if (method.equals("POST")) {
					reportState(stationId, json);
				}
				return stationState(stationId);
			}
			if (path.length == 3 && path[0].equals("stations") && path[2].equals("shipments")) {
				UUID stationId = UUID.fromString(path[1]);
				if (method.equals("POST")) {
					return shipment(createShipment(stationId, json));
				}
				boxesOf(stationId);
				return shipments.values().stream().filter(s -> s.stationId.equals(stationId)).map(this::shipment).toList();
			}
			if (path.length == 2 && path[0].equals("shipments") && method.equals("GET")) {
				return shipment(shipmentOf(UUID.fromString(path[1])));
			}
			if (path.length == 3 && path[0].equals("shipments") && path[2].equals("items-move") && method.equals("POST")) {
				return shipment(moveItems(shipmentOf(UUID.fromString(path[1])), json));
			}
			if (path.length == 3 && path[0].equals("bundles") && path[2].equals("box") && method.equals("POST")) {
				return shipment(changeBox(UUID.fromString(path[1]), UUID.fromString(json.path("box").asText())));
			}
		}
		throw new RequestException(404, "No such call: %s %s".formatted(method, exchange.getRequestURI().getPath()));
	}

	private Object token(HttpExchange exchange, String body) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (!body.contains("grant_type=client_credentials") || auth == null || !auth.startsWith("Basic ")) {
			throw new RequestException(400, "invalid_request");
		}
		String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		if (pair.length != 2 || !pair[1].equals(clientSecrets.get(pair[0]))) {
			throw new RequestException(401, "invalid_client");
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return Map.of("access_token", token, "token_type", "Bearer");
	}

	private void checkToken(HttpExchange exchange) {
		if (clientSecrets.isEmpty()) {
			return;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
			throw new RequestException(401, "Missing or unknown access token");
		}
	}

	private void reportState(UUID stationId, JsonNode json) {
		List<Box> old = stations.getOrDefault(stationId, List.of());
		// a box left out that holds a bundle refuses the report before any box changes, so a refused report leaves the boxes as they were
		for (Box box : old) {
			if (!json.path("boxes").findValuesAsText("label").contains(box.label) && box.bundle != null) {
				throw new RequestException(409, "Box %s holds a bundle".formatted(box.label));
			}
		}
		List<Box> boxes = new ArrayList<>();
		for (JsonNode boxNode : json.path("boxes")) {
			String label = boxNode.path("label").asText();
			Box box = old.stream().filter(b -> b.label.equals(label)).findFirst().orElseGet(() -> new Box(label));
			box.capacity = boxNode.path("capacity").asInt(Integer.MAX_VALUE);
			boxes.add(box);
		}
		stations.put(stationId, boxes);
	}

	private List<Box> boxesOf(UUID stationId) {
		List<Box> boxes = stations.get(stationId);
		if (boxes == null) {
			throw new RequestException(404, "Unknown station " + stationId);
		}
		return boxes;
	}

	private Shipment createShipment(UUID stationId, JsonNode json) {
		List<Box> freeBoxes = boxesOf(stationId).stream().filter(b -> b.bundle == null).toList();
		if (!json.path("items").isArray() || json.path("items").isEmpty() || !json.path("userId").isInt()
				|| json.path("phoneNumber").asText().isBlank()) {
			throw new RequestException(400, "userId, phoneNumber and items are required");
		}
		Shipment shipment = new Shipment();
		shipment.stationId = stationId;
		shipment.userId = json.path("userId").asInt();
		shipment.userName = json.path("userName").asText();
		shipment.phoneNumber = json.path("phoneNumber").asText();
		int boxIndex = 0;
		Bundle bundle = null;
		for (JsonNode exemplarId : json.path("items")) {
			if (bundle == null || bundle.items.size() >= bundle.box.capacity) {
				if (boxIndex >= freeBoxes.size()) {
					throw new RequestException(409, "The free boxes of station %s do not hold %s items".formatted(stationId, json.path("items").size()));
				}
				bundle = new Bundle(shipment);
				bundle.box = freeBoxes.get(boxIndex++);
				shipment.bundles.add(bundle);
			}
			bundle.items.add(Map.of("id", UUID.randomUUID(), "exemplarId", exemplarId.asInt()));
		}
		shipment.bundles.forEach(b -> b.box.bundle = b);
		shipments.put(shipment.id, shipment);
		return shipment;
	}

	private Shipment shipmentOf(UUID id) {
		Shipment shipment = shipments.get(id);
		if (shipment == null) {
			throw new RequestException(404, "Unknown shipment " + id);
		}
		return shipment;
	}

	private Shipment moveItems(Shipment shipment, JsonNode json) {
		UUID targetId = UUID.fromString(json.path("bundle").asText());
		Bundle target = shipment.bundles.stream().filter(b -> b.id.equals(targetId)).findFirst()
				.orElseThrow(() -> new RequestException(404, "Bundle %s is not of shipment %s".formatted(targetId, shipment.id)));
		if (target.box != null && target.items.size() + json.path("items").size() > target.box.capacity) {
			throw new RequestException(409, "Box %s does not hold %s more items".formatted(target.box.label, json.path("items").size()));
		}
		Map<Map<String, Object>, Bundle> moving = new LinkedHashMap<>();
		for (JsonNode itemNode : json.path("items")) {
			UUID itemId = UUID.fromString(itemNode.asText());
			Bundle source = shipment.bundles.stream().filter(b -> b.items.stream().anyMatch(i -> i.get("id").equals(itemId))).findFirst()
					.orElseThrow(() -> new RequestException(404, "Item %s is not of shipment %s".formatted(itemId, shipment.id)));
			moving.put(source.items.stream().filter(i -> i.get("id").equals(itemId)).findFirst().orElseThrow(), source);
		}
		// all items are of the shipment: only now do they move, so a refused move leaves the shipment as it was
		moving.forEach((item, source) -> {
			source.items.remove(item);
			target.items.add(item);
		});
		for (Bundle bundle : List.copyOf(shipment.bundles)) {
			if (bundle.items.isEmpty()) {
				if (bundle.box != null) {
					bundle.box.bundle = null;
				}
				shipment.bundles.remove(bundle);
			}
		}
		return shipment;
	}

	private Shipment changeBox(UUID bundleId, UUID boxId) {
		Bundle bundle = shipments.values().stream().flatMap(s -> s.bundles.stream()).filter(b -> b.id.equals(bundleId)).findFirst()
				.orElseThrow(() -> new RequestException(404, "Unknown bundle " + bundleId));
		Box box = boxesOf(bundle.shipment.stationId).stream().filter(b -> b.id.equals(boxId)).findFirst()
				.orElseThrow(() -> new RequestException(404, "Box %s is not of station %s".formatted(boxId, bundle.shipment.stationId)));
		if (box.bundle != null && box.bundle != bundle) {
			throw new RequestException(409, "Box %s is not free".formatted(box.label));
		}
		if (bundle.items.size() > box.capacity) {
			throw new RequestException(409, "Box %s does not hold %s items".formatted(box.label, bundle.items.size()));
		}
		if (bundle.box != null) {
			bundle.box.bundle = null;
		}
		bundle.box = box;
		box.bundle = bundle;
		return bundle.shipment;
	}

	private Map<String, Object> stationState(UUID stationId) {
		List<Map<String, Object>> boxes = new ArrayList<>();
		for (Box box : boxesOf(stationId)) {
			Map<String, Object> b = new LinkedHashMap<>();
			b.put("id", box.id);
			b.put("label", box.label);
			b.put("bundle", box.bundle == null ? null : bundle(box.bundle));
			boxes.add(b);
		}
		return Map.of("stationId", stationId, "boxes", boxes);
	}

	private Map<String, Object> shipment(Shipment shipment) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", shipment.id);
		s.put("stationId", shipment.stationId);
		s.put("userId", shipment.userId);
		s.put("userName", shipment.userName);
		s.put("phoneNumber", shipment.phoneNumber);
		s.put("bundles", shipment.bundles.stream().map(this::bundle).toList());
		return s;
	}

	private Map<String, Object> bundle(Bundle bundle) {
		Map<String, Object> b = new LinkedHashMap<>();
		b.put("id", bundle.id);
		b.put("shipmentId", bundle.shipment.id);
		b.put("userId", bundle.shipment.userId);
		b.put("boxId", bundle.box == null ? null : bundle.box.id);
		b.put("items", bundle.items);
		return b;
	}
}
