/*
 * Turns a reader's library card into a Google Wallet save link. generateWalletCard gathers the
 * department's settings, localisations and default locale, and requires card generation to be
 * enabled and the person to hold a reader role. It then fills a generic pass object with a title,
 * a member subheader, the person's display name, optional text rows and a CODE_128 barcode. A
 * class is derived from that object, and both go into a JWT payload signed with the service
 * account's RSA key; the token is appended to the wallet save address.
 */
package cz.sollania.portaro.ext.wallet;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassClass;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassObject;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassObject.GPBarcode;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassObject.GPBarcodeType;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassObject.GPImage;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassObject.GPLocalizedString;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassObject.GPState;
import cz.sollania.portaro.ext.wallet.googlepassbuilder.GooglePassObject.GPTextModule;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.net.URI;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Creates a Google Wallet save link for the reader's library card,
 * built from a generic pass object and class signed into a JWT.
 */
@Slf4j
@RequiredArgsConstructor
public class GoogleWalletCardCreator implements WalletCardCreator<URI> {

    @NonNull
    private final ContextualProvider<Department, @NonNull CardSettings> cardSettingsContextualProvider;
    /**
     * Keyed by Locale and looked up with a language-only locale, so an entry whose key carries a
     * country is never found by the default lookup.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Map<Locale, CardLocalisation>> cardLocalisationsContextualProvider;
    @NonNull
    private final UserStringGenerator prettyUserNameGenerator;
    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final Provider<@NonNull String> googleServiceAccountEmailProvider;
    @NonNull
    private final Provider<@NonNull RSAPrivateKey> googleRsaPrivateKeyProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Locale> defaultLocaleProvider;
    /**
     * True in a localhost environment, where image URLs are left off the pass.
     */
    @NonNull
    private final Provider<@NonNull Boolean> localhostEnvironmentProvider;

    /**
     * Prefix of both the object id and the class id, joined to the rest with a dot.
     */
    private static final String ISSUER_ID = "GOOGLE_WALLET_ISSUER_ID";
    private static final String CLASS_SUFFIX = "knihovni-karticka-verbis";
    private static final String GOOGLE_WALLET_URL = "https://pay.google.com/gp/v/save/";

    @Override
    public URI generateWalletCard(Person person, Department ctx) throws JsonProcessingException {
        var cardSettings = cardSettingsContextualProvider.getOn(ctx);
        var cardLocalisations = cardLocalisationsContextualProvider.getOn(ctx);
        var defaultLocale = defaultLocaleProvider.getOn(ctx);
        // Drops country and variant from the default locale, so Czech with country CZ becomes
        // plain Czech, and that key picks the localisation used for the default header texts. If
        // no entry matches, cardLocalisation is null and the first accessor call on it below
        // throws NullPointerException.
        var cardLocalisation = cardLocalisations.get(Locale.of(defaultLocale.getLanguage()));
        if (!cardSettings.enabled()) {
            throw new RuntimeException("Google Wallet card generation is not enabled");
        }
        // Uses the first reader role the person has in this department; without one, orElseThrow
        // raises NoSuchElementException and no link is built.
        var readerRole = person.roleStreamOn(ReaderRole.class, ctx).findFirst().orElseThrow();
        // Get private key for signing JWT
        RSAPrivateKey privateKey = googleRsaPrivateKeyProvider.get();
        String serviceAccountEmail = googleServiceAccountEmailProvider.get();
        // Get server URL for assets
        String serverUrl = serverUrlProvider.getOn(ctx);
        // The same value is encoded in the barcode and shown beneath it as alternate text.
        String barcodeValue = readerRole.getBarCode();
        // Build text modules data
        var textModulesData = new ArrayList<GPTextModule>();
        // Each of the three rows is added only when its source value is present, so a pass carries
        // zero to three rows in the order registration, expiration, category. Headers are
        // localised across the locales in the map, while bodies use only the default locale.
        if (readerRole.getRegistrationDate() != null) {
            textModulesData.add(
                    GPTextModule.builder()
                            .id("registration_date")
                            .localizedHeader(GPLocalizedString.createLocalised(
                                    cardLocalisation.registrationDate(), defaultLocale, cardLocalisations, CardLocalisation::registrationDate))
                            .localizedBody(GPLocalizedString.createDefault(readerRole.getRegistrationDate().format(LOCAL_DATE_FORMATTER), defaultLocale))
                            .build()
            );
        }
        if (readerRole.getRegistrationExpirationDate().isPresent()) {
            textModulesData.add(
                    GPTextModule.builder()
                            .id("expiration_date")
                            .localizedHeader(GPLocalizedString.createLocalised(
                                    cardLocalisation.expirationDate(), defaultLocale, cardLocalisations, CardLocalisation::expirationDate))
                            .localizedBody(GPLocalizedString.createDefault(readerRole.getRegistrationExpirationDate().get().format(LOCAL_DATE_FORMATTER), defaultLocale))
                            .build()
            );
        }
        if (readerRole.getReaderCategory() != null) {
            textModulesData.add(
                    GPTextModule.builder()
                            .id("category")
                            .localizedHeader(GPLocalizedString.createLocalised(
                                    cardLocalisation.category(), defaultLocale, cardLocalisations, CardLocalisation::category))
                            .localizedBody(GPLocalizedString.createDefault(readerRole.getReaderCategory().getName(), defaultLocale))
                            .build()
            );
        }
        // Check if we're running in development environment
        boolean isDevEnv = localhostEnvironmentProvider.get();
        // Generate unique object ID
        String objectId = ISSUER_ID + "." + System.currentTimeMillis();
        // Each id takes the current milliseconds, read separately, so every call produces a fresh
        // object and a fresh class rather than reusing an existing one.
        String classId = ISSUER_ID + "." + CLASS_SUFFIX + "-" + System.currentTimeMillis();
        // Build the generic object
        GooglePassObject.GooglePassObjectBuilder genericObjectBuilder = GooglePassObject.builder()
                .id(objectId)
                .classId(classId)
                .state(GPState.ACTIVE)
                .cardTitle(GPLocalizedString.createLocalised(cardLocalisation.logoText(), defaultLocale, cardLocalisations, CardLocalisation::logoText))
                .subheader(GPLocalizedString.createLocalised(cardLocalisation.member(), defaultLocale, cardLocalisations, CardLocalisation::member))
                .header(GPLocalizedString.createDefault(prettyUserNameGenerator.generate(person), defaultLocale))
                .textModulesData(textModulesData)
                .hexBackgroundColor(cardSettings.backgroundColor())
                .barcode(GPBarcode.builder()
                        .type(GPBarcodeType.CODE_128)
                        .value(barcodeValue)
                        .alternateText(barcodeValue)
                        .build());
        // Only add images in production (non-localhost) environment
        if (!isDevEnv) {
            // Add logo image
            genericObjectBuilder.logo(GPImage.create(getImageUrl(serverUrl, "icon.png"), "Icon", defaultLocale));
            // Add hero image if enabled
            if (cardSettings.backgroundImageEnabled()) {
                // Unlike the logo, which is added whenever images are, the hero image also depends
                // on the background-image flag.
                genericObjectBuilder.heroImage(GPImage.create(getImageUrl(serverUrl, "strip.png"), "Strip", defaultLocale));
            }
        }

        // Get the object and class
        GooglePassObject genericObject = genericObjectBuilder.build();
        // The class is derived from the finished object, so every builder setting above must be
        // applied before this call.
        var genericClass = GooglePassClass.fromObject(classId, genericObject);
        // Build JWT save link
        var objectPayload = new HashMap<String, Object>();
        // Each list holds exactly one entry. The object and class are turned into plain maps so
        // they can be passed to withClaim as a map-valued payload claim.
        objectPayload.put("genericObjects", List.of(objectMapper.convertValue(genericObject, Map.class)));
        objectPayload.put("genericClasses", List.of(objectMapper.convertValue(genericClass, Map.class)));
        // Only the private key is supplied because the algorithm is used here solely to sign,
        // never to verify.
        Algorithm algorithm = Algorithm.RSA256(null, privateKey);
        String jwt = JWT.create()
                .withClaim("iss", serviceAccountEmail)
                .withClaim("aud", "google")
                .withClaim("typ", "savetowallet")
                .withClaim("payload", objectPayload)
                .sign(algorithm);
        // A compact JWT consists of base64url segments joined by dots, so it can be appended to
        // the path without further encoding.
        return URI.create(GOOGLE_WALLET_URL + jwt);
    }

    /**
     * Joins server URL, asset path and image name with no separator check, so serverUrl must lack
     * a trailing slash. For icon.png the result ends in /wallet-barcode-card/assets/icon.png,
     * which WalletCardAssetController serves.
     */
    private String getImageUrl(String serverUrl, String imageName) {
        return "%s%s/%s".formatted(
                serverUrl,
                WalletCardAssetController.WALLET_ASSETS_PATH,
                imageName
        );
    }
}
