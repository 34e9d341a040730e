package cz.sollania.portaro.verbisboxer.manager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.ExternalServiceResponseException;
import cz.sollania.portaro.commons.webclient.DefaultHttpCaller;
import cz.sollania.portaro.commons.webclient.HttpCaller;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.jspecify.annotations.Nullable;

/**
 * Client of the Verbisboxer manager (the server managing the book-box stations, their boxes and the
 * shipments placed into them), reached at the URL set for the given context. With a client id set,
 * each call first takes an access token by OAuth2 client credentials from the token URL.
 */
@RequiredArgsConstructor
public class ContextualVerbisboxerManagerApiClient<CTX> {

    private static final ObjectMapper MAPPER = HttpCaller.createObjectMapper();

    @NonNull private final ContextualProvider<CTX, @NonNull String> apiUrlProvider;
    @NonNull private final ContextualProvider<CTX, @NonNull String> apiTokenUrlProvider;
    @NonNull private final ContextualProvider<CTX, @Nullable String> apiClientIdProvider;
    @NonNull private final ContextualProvider<CTX, @Nullable String> apiClientSecretProvider;

    /**
     * Boxes of the station as the station last reported them, each with the bundle it holds.
     */
    public StationState getStationState(@NonNull CTX ctx, @NonNull UUID stationId) {
        return read(caller(ctx).getForJson("/stations/%s/state".formatted(stationId)), StationState.class);
    }

    public List<ShipmentInsight> getShipments(@NonNull CTX ctx, @NonNull UUID stationId) {
        return List.of(read(caller(ctx).getForJson("/stations/%s/shipments".formatted(stationId)), ShipmentInsight[].class));
    }

    public ShipmentInsight getShipment(@NonNull CTX ctx, @NonNull UUID shipmentId) {
        return read(caller(ctx).getForJson("/shipments/%s".formatted(shipmentId)), ShipmentInsight.class);
    }

    /**
     * Sends the items (exemplar ids) for the user to the station; the manager places them into free
     * boxes and tells the user by the phone number.
     */
    public ShipmentInsight createShipment(@NonNull CTX ctx, @NonNull UUID stationId, @NonNull Integer userId, @NonNull String userName, @NonNull String phoneNumber, @NonNull List<Integer> exemplarIds) {
        Map<String, Object> body = Map.of("userId", userId, "userName", userName, "phoneNumber", phoneNumber, "items", exemplarIds);
        return read(caller(ctx).postForJson("/stations/%s/shipments".formatted(stationId), write(body)), ShipmentInsight.class);
    }

    public ShipmentInsight moveItems(@NonNull CTX ctx, @NonNull UUID shipmentId, @NonNull List<UUID> itemIds, @NonNull UUID targetBundleId) {
        Map<String, Object> body = Map.of("items", itemIds, "bundle", targetBundleId);
        return read(caller(ctx).postForJson("/shipments/%s/items-move".formatted(shipmentId), write(body)), ShipmentInsight.class);
    }

    public ShipmentInsight changeBundleBox(@NonNull CTX ctx, @NonNull UUID bundleId, @NonNull UUID boxId) {
        return read(caller(ctx).postForJson("/bundles/%s/box".formatted(bundleId), write(Map.of("box", boxId))), ShipmentInsight.class);
    }

    private HttpCaller caller(CTX ctx) {
        String clientId = apiClientIdProvider.getOn(ctx);
        if (clientId == null) {
            return new DefaultHttpCaller(apiUrlProvider.getOn(ctx));
        }
        return new DefaultHttpCaller(apiTokenUrlProvider.getOn(ctx))
                .withOAuthClientCredentialsAuth(clientId, apiClientSecretProvider.getOn(ctx))
                .withBaseUrl(apiUrlProvider.getOn(ctx));
    }

    @SneakyThrows
    private static String write(Object body) {
        return MAPPER.writeValueAsString(body);
    }

    @SneakyThrows
    private static <T> T read(HttpResponse<JsonNode> response, Class<T> type) {
        if (response.statusCode() >= 400) {
            JsonNode error = response.body() == null ? null : response.body().get("error");
            throw new ExternalServiceResponseException("Verbisboxer manager answered HTTP %s to %s: %s".formatted(
                    response.statusCode(), response.uri(), error == null ? response.body() : error.asText()));
        }
        return MAPPER.treeToValue(response.body(), type);
    }

    public record StationState(@NonNull UUID stationId, @NonNull List<BoxState> boxes) {}

    /**
     * A box of a station; bundle is null while the box is free.
     */
    public record BoxState(@NonNull UUID id, @NonNull String label, @Nullable BundleInsight bundle) {}

    public record ShipmentInsight(@NonNull UUID id, @NonNull UUID stationId, @NonNull Integer userId, @NonNull String phoneNumber, @NonNull List<BundleInsight> bundles) {}

    /**
     * Items of a shipment placed together into one box.
     */
    public record BundleInsight(@NonNull UUID id, @NonNull UUID shipmentId, @NonNull Integer userId, @Nullable UUID boxId, @NonNull List<ItemInsight> items) {}

    /**
     * An item of a shipment: one exemplar.
     */
    public record ItemInsight(@NonNull UUID id, @NonNull Integer exemplarId) {}

}
