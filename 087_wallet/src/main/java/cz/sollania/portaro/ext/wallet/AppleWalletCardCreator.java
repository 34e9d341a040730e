/*
 * Builds a signed Apple Wallet store card for a person's reader role in one department and returns
 * the zipped pass archive as bytes. generateWalletCard first reads the department's card settings
 * and localisations and stops when cards are disabled. It then assembles the header, primary and
 * auxiliary fields and the barcode from the reader role. Images, per-language pass.strings files
 * and signing material come from department-scoped resolvers. They go into an in-memory template,
 * which jpasskit signs and zips together with the built pass, and field labels act as keys that
 * those pass.strings files translate.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import de.brendamour.jpasskit.PKBarcode;
import de.brendamour.jpasskit.PKField;
import de.brendamour.jpasskit.PKPass;
import de.brendamour.jpasskit.PKPassBuilder;
import de.brendamour.jpasskit.enums.PKBarcodeFormat;
import de.brendamour.jpasskit.enums.PKPassType;
import de.brendamour.jpasskit.passes.PKGenericPass;
import de.brendamour.jpasskit.signing.PKFileBasedSigningUtil;
import de.brendamour.jpasskit.signing.PKPassTemplateInMemory;
import de.brendamour.jpasskit.signing.PKSigningInformation;
import de.brendamour.jpasskit.signing.PKSigningInformationUtil;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;

/**
 * Holds only final collaborators set through the Lombok constructor, so one instance handles any
 * department by receiving it as the context argument.
 */
@RequiredArgsConstructor
public class AppleWalletCardCreator implements WalletCardCreator<byte[]> {

	/**
	 * Written unchanged into every pass; PassKit requires the pass type and team identifiers to
	 * match the certificate in the signing keystore.
	 */
	private final static String PASS_TYPE_IDENTIFIER = "pass.example.wallet";
	private final static String TEAM_IDENTIFIER = "TEAM_ID_PLACEHOLDER";
	private final static String ORGANIZATION_NAME = "Example Org Ltd.";

	@NonNull
	private final ContextualProvider<Department, @NonNull CardSettings> cardSettingsContextualProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull Map<Locale, CardLocalisation>> cardLocalisationsContextualProvider;

	@NonNull
	private final UserStringGenerator prettyUserNameGenerator;

	/**
	 * Read at each call and used to open the PKCS#12 keystore.
	 */
	@NonNull
	private final Provider<@NonNull String> appleKeystorePassword;

	@NonNull
	private final ContextualProvider<Department, @NonNull Resource> logoResourceResolver;

	@NonNull
	private final ContextualProvider<Department, @NonNull Resource> iconResourceResolver;

	@NonNull
	private final ContextualProvider<Department, @NonNull Resource> stripResourceResolver;

	/**
	 * Keystore holding the pass signing certificate and its private key.
	 */
	@NonNull
	private final ContextualProvider<Department, @NonNull Resource> appleKeystoreResourceResolver;

	/**
	 * Intermediate certificate that the signing step chains to the keystore certificate.
	 */
	@NonNull
	private final ContextualProvider<Department, @NonNull Resource> appleWwdrCaResourceResolver;

	/**
	 * Yields the per-user identifier that becomes the pass serial number.
	 */
	@NonNull
	private final ContextualFunction<User, Department, @NonNull String> cardIdProvider;

	@Override
	public byte[] generateWalletCard(Person person, Department ctx) throws Exception {

		// Settings are read first, so a disabled department fails before any role lookup, resource
		// loading or signing.
		CardSettings cardSettings = cardSettingsContextualProvider.getOn(ctx);
		Map<Locale, CardLocalisation> cardLocalisations = cardLocalisationsContextualProvider.getOn(ctx);

		if(!cardSettings.enabled()) {
			throw new RuntimeException("Apple Wallet card generation is not enabled");
		}

		// get reader role
		ReaderRole readerRole = person.roleStreamOn(ReaderRole.class, ctx).findFirst().orElseThrow();

		// create Serial Number
		String passId = cardIdProvider.getOn(person, ctx);

		// create Barcode
		String barcodeValue = readerRole.getBarCode();

		// Only values the role actually has become fields; for example, a role with no expiration
		// date gets just registration date and category.
		List<PKField> auxiliaryFields = new ArrayList<>();
		// Each label, such as "registrationDate", is a key that the matching line from
		// createTranslationStrings translates in each language folder.
		if(readerRole.getRegistrationDate() != null) {
			auxiliaryFields.add(
					PKField.builder()
					.key("registrationDate")
					.value(readerRole.getRegistrationDate().format(LOCAL_DATE_FORMATTER))
					.label("registrationDate")
					.build()
			);
		}
		if(readerRole.getRegistrationExpirationDate().isPresent()) {
			auxiliaryFields.add(
					PKField.builder()
					.key("expirationDate")
					.value(readerRole.getRegistrationExpirationDate().get().format(LOCAL_DATE_FORMATTER))
					.label("expirationDate")
					.build()
			);
		}
		if(readerRole.getReaderCategory() != null) {
			auxiliaryFields.add(
					PKField.builder()
					.key("category")
					.value(readerRole.getReaderCategory().getName())
					.label("category")
					.build()
			);
		}

		// Format version 1 is the one PassKit defines. Color.decode turns a string such as
		// "#336699" into a colour and throws NumberFormatException on a malformed value. The
		// description text is a key resolved through pass.strings. The barcode value appears both
		// as header text and as a Code 128 barcode encoded in ISO-8859-1.
		PKPassBuilder passBuilder = PKPass.builder()
				.formatVersion(1)
				.passTypeIdentifier(PASS_TYPE_IDENTIFIER)
				.serialNumber(passId)
				.teamIdentifier(TEAM_IDENTIFIER)
				.organizationName(ORGANIZATION_NAME)
				.description("description")
				.backgroundColor(Color.decode(cardSettings.backgroundColor()))
				.foregroundColor(Color.decode(cardSettings.textColor()))
				.labelColor(Color.decode(cardSettings.labelColor()))
				.pass(
						PKGenericPass.builder()
						.passType(PKPassType.PKStoreCard)
						.headerFields(
								List.of(
										PKField.builder()
										.key("header")
										.value(barcodeValue)
										.label("barcode")
										.build())
						)
						.primaryFields(
								List.of(
										PKField.builder()
										.key("member")
										.value(prettyUserNameGenerator.generate(person))
										.label("member")
										.build())
						)
						.auxiliaryFields(
								auxiliaryFields
						)
				)
				.barcodes(
						List.of(
								PKBarcode.builder()
								.format(PKBarcodeFormat.PKBarcodeFormatCode128)
								.message(barcodeValue)
								.messageEncoding(StandardCharsets.ISO_8859_1)
								.build())
				);

				// Wallet rejects a pass without icon.png, so the icon is added regardless of the
				// settings.
				InputStream iconStream = iconResourceResolver.getOn(ctx).getInputStream();

				PKPassTemplateInMemory template = new PKPassTemplateInMemory();
				template.addFile("icon.png", iconStream);

				// The strip image is included only when the background image is enabled.
				if(cardSettings.backgroundImageEnabled()) {
					InputStream stripStream = stripResourceResolver.getOn(ctx).getInputStream();
					template.addFile("strip.png", stripStream);
				}

				if(cardSettings.logoEnabled()) {
					InputStream logoStream = logoResourceResolver.getOn(ctx).getInputStream();
					template.addFile("logo.png", logoStream);
				}
				else {
					// Without a logo image the pass shows this key, translated via pass.strings;
					// it must be set before passBuilder.build() runs at the final step.
					passBuilder.logoText("logoText");
				}

				// One folder per locale language; for example, Locale cs_CZ yields
				// "cs.lproj/pass.strings".
				for(Locale locale : cardLocalisations.keySet()) {
					var localisation = cardLocalisations.get(locale);
					template.addFile(locale.getLanguage() + ".lproj/pass.strings", createTranslationStrings(localisation));
				}

				InputStream keystoreStream = appleKeystoreResourceResolver.getOn(ctx).getInputStream();
				InputStream appleWwdrCaStream = appleWwdrCaResourceResolver.getOn(ctx).getInputStream();

				// Combines the keystore, its password and the intermediate certificate into the
				// signing information jpasskit needs.
				PKSigningInformation pkSigningInformation = new PKSigningInformationUtil().loadSigningInformationFromPKCS12AndIntermediateCertificate(keystoreStream, appleKeystorePassword.get(), appleWwdrCaStream);

				PKFileBasedSigningUtil pkSigningUtil = new PKFileBasedSigningUtil();

				// The pass is built only here, after the optional logoText call, then signed and
				// zipped with all template files.
				return pkSigningUtil.createSignedAndZippedPkPassArchive(passBuilder.build(), template, pkSigningInformation);
	}

	/**
	 * Produces the "key" = "value"; lines of a pass.strings file; the keys match the labels and
	 * texts used on the pass, and the argument order must follow the placeholder order.
	 */
	private String createTranslationStrings(CardLocalisation localisation) {
		return
				"""
				"logoText" = "%s";
				"description" = "%s";
				"registrationDate" = "%s";
				"expirationDate" = "%s";
				"category" = "%s";
				"member" = "%s";
				"barcode" = "%s";
				""".formatted(localisation.logoText(), localisation.description(), localisation.registrationDate(), localisation.expirationDate(), localisation.category(), localisation.member(), localisation.barcode());
	}

}
