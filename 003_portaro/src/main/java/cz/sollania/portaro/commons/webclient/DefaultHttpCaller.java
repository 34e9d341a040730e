/*
 * Sends JSON-oriented HTTP requests with java.net.http and returns each body parsed as a Jackson
 * JsonNode. Every request starts in createRequestDefaults, which joins baseUrl and the path,
 * forces HTTP/1.1, asks for JSON and lets the optional authorization consumer add its header.
 * sendAndGetJson then sends the request and parses the UTF-8 body. The auth methods return copies
 * made through Lombok's @With, so the caller they are invoked on keeps its own authorization.
 */
package cz.sollania.portaro.commons.webclient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.commons.web.HttpHeaderConstants;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.With;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@AllArgsConstructor
@With
@Slf4j
public class DefaultHttpCaller implements HttpCaller {
	
	@NonNull
	private final String baseUrl;
	@Nullable
	private final Consumer<HttpRequest.Builder> authorization;
	@NonNull
	private final ObjectMapper objectMapper = HttpCaller.createObjectMapper();
	
	public DefaultHttpCaller(@NonNull String baseUrl) {
		this(baseUrl, null);
	}
	
	@Override
	public DefaultHttpCaller withOAuthClientCredentialsAuth(String username, String password) {
		// The token request runs right away, inside this call. The returned caller holds that
		// fixed bearer token, and this class never fetches a new one.
		return withAuthorization(oauthClientCredentialsAuth(username, password));
	}
	
	@Override
	public DefaultHttpCaller withBasicAuth(String username, String password) {
		return withAuthorization(basicAuth(username, password));
	}
	
	private HttpRequest.Builder createRequestDefaults(String path) {
		HttpRequest.Builder builder = HttpRequest.newBuilder()
				// force http/1.1 instead of http/2
				.version(HttpClient.Version.HTTP_1_1)
				.header("Accept", "application/json")
				.uri(URI.create(baseUrl + path));
		if (authorization != null) {
			authorization.accept(builder);
		}
		return builder;
	}
	
	@Override
	public HttpResponse<JsonNode> getForJson(String path) {
		final HttpRequest request = createRequestDefaults(path)
				.GET()
				.build();
		return sendAndGetJson(request);
	}
	
	@Override
	public HttpResponse<JsonNode> postForJson(String path, String body) {
		final HttpRequest request = createRequestDefaults(path)
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body))
				.build();
		return sendAndGetJson(request);
	}
	
	@Override
	public HttpResponse<JsonNode> deleteForJson(String path) {
		final HttpRequest request = createRequestDefaults(path)
				.DELETE()
				.build();
		return sendAndGetJson(request);
	}
	
	private Consumer<HttpRequest.Builder> oauthClientCredentialsAuth(String username, String password) {
		// Uses a copy of this caller with Basic auth built from the given credentials, so the
		// token endpoint is baseUrl + "/oauth/token". The access_token field of the JSON reply
		// becomes the Bearer header.
		HttpRequest request = withBasicAuth(username, password)
				.createRequestDefaults("/oauth/token")
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials"))
				.build();
		// token response body is not logged
		HttpResponse<JsonNode> responseJson = sendAndGetJson(request, false);
		String accessToken = responseJson.body().get("access_token").asText();
		return bearerAuth(accessToken);
	}
	
	private HttpResponse<JsonNode> sendAndGetJson(HttpRequest request) {
		return sendAndGetJson(request, true);
	}
	
	@SneakyThrows
	private HttpResponse<JsonNode> sendAndGetJson(HttpRequest request, boolean logBody) {
		var tm = TimeMeter.start();
		// The body is decoded as UTF-8 whatever charset the response declares. The debug log runs
		// once the whole body has arrived, so its elapsed time covers the download. A parse
		// failure is rethrown as an unchecked RuntimeException.
		HttpResponse.BodyHandler<JsonNode> jsonHandler = responseInfo -> {
			// read bytes as String but convert to JsonNode
			return HttpResponse.BodySubscribers.mapping(HttpResponse.BodySubscribers.ofString(StandardCharsets.UTF_8),
					stringBody -> {
						log.debug("HTTP request {} {} finished with HTTP {} in {}: {}",
								request.method(), request.uri(), responseInfo.statusCode(), tm.elapsedTimeString(), logBody ? stringBody : "[hidden]");
						try {
							return objectMapper.readTree(stringBody);
						} catch (IOException e) {
							log.error("Error while deserializing json", e);
							throw new RuntimeException("Error while deserializing json: %s - json was: %s".formatted(e.getMessage(), stringBody), e);
						}
					});
		};
		log.debug("HTTP request {} {} sent", request.method(), request.uri());
		return HttpClient.newBuilder().build().send(request, jsonHandler);
	}
	
	
	private static Consumer<HttpRequest.Builder> basicAuth(String username, String password) {
		return builder -> builder.header(
				"Authorization",
				HttpHeaderConstants.Authorization.Generator.BASIC_USERNAME_PASSWORD.apply(username, password));
	}
	
	private static Consumer<HttpRequest.Builder> bearerAuth(String token) {
		return builder -> builder.header(
				"Authorization",
				HttpHeaderConstants.Authorization.Generator.BEARER.apply(token));
	}
	
}
