/*
 * Defines the Spring beans of the Ziskej integration: department-scoped setting providers, web URL
 * builders, the API controller, the contextual client and its authorization chain. Because the
 * class is a full @Configuration, calls between its @Bean methods, such as the repeated
 * lowercasedZiskejSiglaProvider() calls, return the same singleton. The client receives the API
 * URL and the lowercased sigla per department, plus the converters that map JSON responses to
 * model objects. Each request is authorized with a bearer token. That token is a JWT signed with
 * HMAC-SHA256 using the department's API password, created for one hour and served through a
 * caching, refreshing provider.
 */
package cz.sollania.portaro.ext.ziskej;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.auth.ZiskejJwtCreatingAccessTokenProvider;
import cz.sollania.portaro.ext.ziskej.auth.ZiskejTemporalToken;
import cz.sollania.portaro.ext.ziskej.auth.ZiskejTemporalTokenClaimExtender;
import cz.sollania.portaro.integ.feign.FeignBearerAuthorizationContextualRequestModifier;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.token.Auth0JwtTemporalTokenRepository;
import cz.sollania.portaro.token.Auth0TokenExpirationResolver;
import cz.sollania.portaro.token.CachingAndRefreshingTokenProvider;
import cz.sollania.portaro.token.TemporalTokenRepository;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.time.Duration;
import java.time.ZoneId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ZiskejConfig {

    /**
     * Feature label handed to the enabled asserter built in contextualZiskejClient.
     */
    public static final String FEATURE_NAME = "Získej";

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;

    /**
     * Supplies the department's sigla as configured; lowercasedZiskejSiglaProvider derives the
     * lowercased form used for API paths and tokens.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> siglaProvider;

    @Bean
    public ZiskejApiController ziskejApiController() {
        return new ZiskejApiController(contextualZiskejClient());
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> ziskejWebUrlProvider() {
        return settingLoader.getDepartmentedProvider(ZiskejSettingKeys.WEB_URL);
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> ziskejApiUrlProvider() {
        return settingLoader.getDepartmentedProvider(ZiskejSettingKeys.API_URL);
    }

    @Bean
    public ContextualFunction<String, Department, @NonNull String> ziskejTicketIdToTicketWebUrlConverter() {
        // Joins the department's web URL, the literal "/tickets/" and the ticket ID. For base W
        // and ticket 42 the result is W/tickets/42. String.concat throws NullPointerException on a
        // null ticketId.
        return (ticketId, ctx) -> ziskejWebUrlProvider().getOn(ctx).concat("/tickets/").concat(ticketId);
    }

    @Bean
    public ContextualBiFunction<String, String, Department, @NonNull String> ziskejTicketIdAndSubticketIdToTicketWebUrlConverter() {
        // Builds on the ticket URL by appending "/" and the subticket ID, so ticket 42 and
        // subticket 7 give W/tickets/42/7.
        return (ticketId, subticketId, ctx) -> ziskejTicketIdToTicketWebUrlConverter().getOn(ticketId, ctx).concat("/").concat(subticketId);
    }

    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> lowercasedZiskejSiglaProvider() {
        // Applies String.toLowerCase(), which uses the default locale, to each resolved sigla; for
        // example "ABC" becomes "abc".
        return siglaProvider.andThen(String::toLowerCase);
    }

    @Bean
    public StaticProvider<@NonNull ZoneId> ziskejTimeZoneIdProvider() {
        return StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID);
    }

    @Bean
    public ContextualZiskejClient<Department> contextualZiskejClient() {
        // The ENABLED setting becomes an asserter whose boolean passes through unchanged. For
        // lists of tickets, ZK subtickets and DK subtickets, each single-item converter is wrapped
        // in a ListToModifiedListConverter, so every element is mapped the same way as a single
        // result.
        return new DynamicContextualZiskejClient<>(
                settingLoader.getDepartmentedProvider(ZiskejSettingKeys.ENABLED).toEnabledAsserter(it -> it, FEATURE_NAME, null),
                ziskejApiUrlProvider(),
                lowercasedZiskejSiglaProvider(),
                userAgentAddingInterceptor,
                ziskejFeignAuthorizationContextualRequestModifier(),
                ziskejClientObjectMapper(),
                ziskejTimeZoneIdProvider(),
                new GetTicketsZiskejResponseToResultConverter(
                        new ListToModifiedListConverter<>(new TicketZiskejResponseToZiskejTicketConverter())
                ),
                new TicketZiskejResponseToZiskejTicketConverter(),
                new ZiskejTicketCreationCommandToRequestConverter(),
                new GetZkSubticketsZiskejResponseToResultConverter(
                        new ListToModifiedListConverter<>(new ZkSubticketZiskejResponseToZiskejZkSubticketConverter())
                ),
                new ZkSubticketZiskejResponseToZiskejZkSubticketConverter(),
                new GetDkSubticketsZiskejResponseToResultConverter(
                        new ListToModifiedListConverter<>(new DkSubticketZiskejResponseToZiskejDkSubticketConverter())
                ),
                new DkSubticketZiskejResponseToZiskejDkSubticketConverter()
        );
    }

    @Bean
    public ObjectMapper ziskejClientObjectMapper() {
        return new ZiskejClientObjectMapperFactory().get();
    }

    @Bean
    public ContextualFunction<RequestTemplate, Department, RequestTemplate> ziskejFeignAuthorizationContextualRequestModifier() {
        // Wraps the access token provider so that each Feign request template gets a bearer
        // authorization header for the department's token.
        return new FeignBearerAuthorizationContextualRequestModifier<>(ziskejAccessTokenProvider());
    }

    @Bean
    public ContextualProvider<Department, String> ziskejAccessTokenProvider() {
        // The repository signs tokens with the department's API password and uses the lowercased
        // sigla. The claim extender adds the Ziskej-specific claims.
        final TemporalTokenRepository<ZiskejTemporalToken, Department> ziskejTemporalTokenRepository = Auth0JwtTemporalTokenRepository.ofSymmetricHmac256Key(
                settingLoader.getDepartmentedProvider(ZiskejSettingKeys.API_PASSWORD).throwingWhenNull(), // we use password as the HMAC secret key
                lowercasedZiskejSiglaProvider(),
                new ZiskejTemporalTokenClaimExtender<Department>()
        );
        // Creates new JWTs through the repository. The lifetime comes from a context-ignoring
        // provider, so every department gets the same fixed one hour.
        final ZiskejJwtCreatingAccessTokenProvider<Department> newCreatingProvider = new ZiskejJwtCreatingAccessTokenProvider<>(
                ziskejTemporalTokenRepository,
                lowercasedZiskejSiglaProvider(),
                ContextIgnoringContextualProvider.of(Duration.ofHours(1L))
        );
        // Sits in front of the creating provider and caches tokens with a 30-minute duration
        // parameter. Token expiry is read by Auth0TokenExpirationResolver.
        return new CachingAndRefreshingTokenProvider(Duration.ofMinutes(30), newCreatingProvider, new Auth0TokenExpirationResolver());
    }

}
