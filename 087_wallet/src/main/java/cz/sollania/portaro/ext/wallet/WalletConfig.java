/*
 * Wires the Spring beans that issue wallet cards to users for Apple and Google wallets and serve
 * their API and image assets. Settings read per department become card settings and per-locale
 * text. Both card creators share these, along with the user-name generator and a card-id function.
 * Image resolvers list a customisable design path ahead of a bundled classpath default. The Apple
 * creator also gets classpath signing material, and the Google creator gets a service-account
 * email and an RSA key taken from configuration text.
 */
package cz.sollania.portaro.ext.wallet;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.crypto.PrivateKeyFromUnencryptedKeyResourceProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import jakarta.validation.constraints.NotEmpty;

import java.security.interfaces.RSAPrivateKey;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

import static cz.sollania.portaro.setting.CoreSettingKeys.DEFAULT_LOCALE;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.BARCODE_CARDS_ENABLED;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.BARCODE_CARD_BACKGROUND_COLOR;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.BARCODE_CARD_BACKGROUND_IMAGE_ENABLED;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.BARCODE_CARD_LABEL_COLOR;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.BARCODE_CARD_LOGO_IMAGE_ENABLED;
import static cz.sollania.portaro.view.web.CatalogWebSettingsKeys.BARCODE_CARD_TEXT_COLOR;
import static java.nio.charset.StandardCharsets.UTF_8;

@Configuration
@RequiredArgsConstructor
public class WalletConfig {

    @NonNull private final UserStringGenerator prettyUserNameGenerator;
    @NonNull private final SettingLoader settingLoader;
    /**
     * Takes an ordered list of resource locations and returns a department-aware resolver; each
     * image bean below passes its own pair.
     */
    @NonNull private final Function<List<String>, ? extends ContextualProvider<Department, @NonNull Resource>> firstMatchingResourceResolverFactory;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ContextualProvider<Department, @NotEmpty List<Locale>> enabledLocalesContextualProvider;
    @NonNull private final ObjectMapper objectMapper;
    /**
     * Used only when building cardIdProvider, together with userServicePropertyHelper.
     */
    @NonNull private final Provider<@NonNull String> rootSerialCodeProvider;
    @NonNull private final UserServicePropertyHelper userServicePropertyHelper;
    @NonNull private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    /**
     * Passed only to the Google creator.
     */
    @NonNull private final Provider<@NonNull Boolean> localhostEnvironmentProvider;

    /**
     * Field injection runs after the constructor, so these values are available by the time the
     * bean methods read them; each is wrapped in a StaticProvider and stays fixed for the
     * application's life.
     */
    @Value("${wallet.appleKeystorePassword}") private String appleKeystorePassword;
    /**
     * Holds the key material itself rather than a file path; googleRsaPrivateKeyProvider turns
     * this text into a resource.
     */
    @Value("${wallet.googleServiceAccountKey}") private String googleRsaPrivateKey;
    @Value("${wallet.googleServiceAccountEmail}") private String googleServiceAccountEmail;

    @Bean
    public ContextualProvider<Department, @NonNull CardSettings> cardSettingsContextualProvider() {
        return new CardSettingsProvider(
                settingLoader.getDepartmentedProvider(BARCODE_CARDS_ENABLED),
                settingLoader.getDepartmentedProvider(BARCODE_CARD_BACKGROUND_COLOR),
                settingLoader.getDepartmentedProvider(BARCODE_CARD_TEXT_COLOR),
                settingLoader.getDepartmentedProvider(BARCODE_CARD_LABEL_COLOR),
                settingLoader.getDepartmentedProvider(BARCODE_CARD_LOGO_IMAGE_ENABLED),
                settingLoader.getDepartmentedProvider(BARCODE_CARD_BACKGROUND_IMAGE_ENABLED)
        );
    }

    @Bean
    public ContextualProvider<Department, @NonNull Map<Locale, CardLocalisation>> cardLocalisationsContextualProvider() {
        return new CardLocalisationsProvider(enabledLocalesContextualProvider, translator);
    }

    @Bean
    public ContextualProvider<Department, @NonNull Resource> appleKeystoreResourceResolver() {
        // Ignores the department, so every department signs with the same bundled keystore; the
        // password comes from appleKeystorePassword.
        return ContextIgnoringContextualProvider.of(new ClassPathResource("/wallet/apple/keystore.p12"));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Resource> appleWwdrCaResourceResolver() {
        return ContextIgnoringContextualProvider.of(new ClassPathResource("/wallet/apple/apple-wwdr-ca.cer"));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Resource> logoResourceResolver() {
        // The custom design location is listed first and the bundled classpath image second, so a
        // department can supply its own logo while the bundled one stays available.
        return firstMatchingResourceResolverFactory.apply(List.of(
                "custom:/design/wallet_card_logo.png",
                "classpath:/wallet/logo.png"
        ));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Resource> iconResourceResolver() {
        return firstMatchingResourceResolverFactory.apply(List.of(
                "custom:/design/wallet_card_icon.png",
                "classpath:/wallet/icon.png"
        ));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Resource> backgroundResourceResolver() {
        return firstMatchingResourceResolverFactory.apply(List.of(
                "custom:/design/wallet_card_background.png",
                "classpath:/wallet/bg.png"
        ));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Resource> stripResourceResolver() {
        return firstMatchingResourceResolverFactory.apply(List.of(
                "custom:/design/wallet_card_strip.png",
                "classpath:/wallet/strip.png"
        ));
    }

    /**
     * Only the logo and background resolvers feed the settings response; icon and strip go to the
     * Apple creator and the asset controller instead.
     */
    @Bean
    public ContextualFunction<CardSettings, Department, @NonNull CardSettingsResponse> cardSettingsToResponseConverter() {
        return new CardSettingsToResponseConverter(
                logoResourceResolver(),
                backgroundResourceResolver()
        );
    }

    @Bean
    public ContextualFunction<User, Department, @NonNull String> cardIdProvider() {
        return new CardIdProvider(
                rootSerialCodeProvider,
                userServicePropertyHelper
        );
    }

    @Bean
    public Provider<@NonNull RSAPrivateKey> googleRsaPrivateKeyProvider() {
        // The key text is encoded as UTF-8 bytes and read from memory. The cast in andThen throws
        // ClassCastException if the decoded key is not RSA.
        return new PrivateKeyFromUnencryptedKeyResourceProvider(
                new ByteArrayResource(googleRsaPrivateKey.getBytes(UTF_8))
        ).andThen(RSAPrivateKey.class::cast);
    }

    @Bean
    public AppleWalletCardCreator appleWalletCardCreator() {
        // Receives the same settings, localisation and image resolver singletons that the Google
        // creator and the controllers use.
        return new AppleWalletCardCreator(
                cardSettingsContextualProvider(),
                cardLocalisationsContextualProvider(),
                prettyUserNameGenerator,
                StaticProvider.of(appleKeystorePassword),
                logoResourceResolver(),
                iconResourceResolver(),
                stripResourceResolver(),
                appleKeystoreResourceResolver(),
                appleWwdrCaResourceResolver(),
                cardIdProvider()
        );
    }

    @Bean
    public GoogleWalletCardCreator googleWalletCardCreator() {
        return new GoogleWalletCardCreator(
                cardSettingsContextualProvider(),
                cardLocalisationsContextualProvider(),
                prettyUserNameGenerator,
                objectMapper,
                StaticProvider.of(googleServiceAccountEmail),
                googleRsaPrivateKeyProvider(),
                serverUrlProvider,
                settingLoader.getDepartmentedProvider(DEFAULT_LOCALE),
                localhostEnvironmentProvider
        );
    }

    @Bean
    public WalletCardApiController walletApiController() {
        return new WalletCardApiController(
                appleWalletCardCreator(),
                googleWalletCardCreator(),
                cardSettingsContextualProvider(),
                cardSettingsToResponseConverter()
        );
    }

    @Bean
    public WalletCardAssetController walletCardAssetController() {
        return new WalletCardAssetController(
                iconResourceResolver(),
                stripResourceResolver()
        );
    }

}
