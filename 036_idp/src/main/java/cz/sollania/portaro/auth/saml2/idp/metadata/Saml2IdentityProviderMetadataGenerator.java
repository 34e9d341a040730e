/*
 * Builds identity-provider metadata XML for a department by filling a Velocity context with values
 * from department-aware providers and rendering the classpath template saml2-idp-metadata.vtl. The
 * institution logo is loaded from the department's custom files, resized to a fixed height and
 * decoded once only to report its width and height. The same resizing path also streams the logo
 * to HTTP clients, so the reported size and the served image agree. Certificates lose their PEM
 * marker lines, and the organization block carries Czech and English variants. Provider and lookup
 * failures propagate to the caller.
 */
package cz.sollania.portaro.auth.saml2.idp.metadata;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.saml2.idp.Saml2IdentityProviderConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.image.ImageResizer;
import cz.sollania.portaro.commons.image.ImageResizingFileStreamConsumer;
import cz.sollania.portaro.commons.image.ImageUtils;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.ToByteArraySavingFileStreamConsumer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;

import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.core.io.ClassPathResource;

@RequiredArgsConstructor
@Slf4j
public class Saml2IdentityProviderMetadataGenerator {

    /**
     * These marker lines are removed from the configured certificate so that only the base64 body
     * goes into the metadata.
     */
    public static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
    public static final String END_CERT = "-----END CERTIFICATE-----";

    @NonNull
    private final VelocityEngine velocityEngine;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> idpEntityIdProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> metadataShibbolethScopeProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> signingAndEncryptionCertificateProvider;

    @NonNull
    private final ByIdOptLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader;

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @NonNull
    private final ImageResizer imageResizer;

    @NonNull
    private final ContextualProvider<Department, @NonNull Person> technicalContactPersonProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Institution> organizationProvider;

    @NonNull
    private final Translator<Department> translator;

    /**
     * The logo is loaded first, so a department without a logo custom file fails with
     * ItemNotFoundException before any template work; the template is read from the classpath on
     * every call.
     */
    public String generate(@NonNull Department currentDepartment) {
        BufferedImage institutionLogoImage = getInstitutionLogoImage(currentDepartment);

        VelocityContext vm = new VelocityContext();

        vm.put("technicalContactPerson", technicalContactPersonProvider.getOn(currentDepartment));
        vm.put("organization", getOrganization(currentDepartment));
        vm.put("serverUrl", serverUrlProvider.getOn(currentDepartment));
        vm.put("idpEntityId", idpEntityIdProvider.getOn(currentDepartment));
        // Endpoint URLs are built by appending fixed paths to the server URL; the logo path must
        // match the route in the metadata controller.
        vm.put("idpSingleSignOnServiceLocation", serverUrlProvider.getOn(currentDepartment) + "/auth/saml2-idp/redirect-binding-sso");
        vm.put("institutionLogoWidth", institutionLogoImage.getWidth());
        vm.put("institutionLogoHeight", institutionLogoImage.getHeight());
        vm.put("institutionLogoUrl", serverUrlProvider.getOn(currentDepartment) + "/auth/saml2-idp/organization-logo");
        vm.put("metadataShibbolethScope", getShibbolethScope(currentDepartment));
        // Signing and encryption use the same certificate value, which is fetched and stripped
        // twice.
        vm.put("signingCertificate", getSigningAndEncryptionCertificate(currentDepartment));
        vm.put("encryptionCertificate", getSigningAndEncryptionCertificate(currentDepartment));

        StringWriter writer = new StringWriter();
        // The string passed before the template text is Velocity's log tag, which identifies this
        // template in its log and error messages.
        velocityEngine.evaluate(
                vm,
                writer,
                "saml2-idp-metadata",
                FileUtils.readTextResource(new ClassPathResource("/saml2-idp-metadata.vtl")));
        return writer.toString();
    }

    /**
     * The institution name is localized to Czech and English, and that same two-entry list fills
     * the first four organization fields; the homepage URL is repeated under both languages
     * without translation.
     */
    private Saml2MetadataOrganization getOrganization(@NonNull Department currentDepartment) {
        Institution institution = organizationProvider.getOn(currentDepartment);
        Saml2MetadataLocalizedValueList institutionNameLocalizedValues = new Saml2MetadataLocalizedValueList(
                List.of(
                        Saml2MetadataLocalizedValue.cs(institution.getText().localize(translator, currentDepartment, CoreConstants.Locales.CS)),
                        Saml2MetadataLocalizedValue.en(institution.getText().localize(translator, currentDepartment, CoreConstants.Locales.EN))
                )
        );

        return new Saml2MetadataOrganization(
                institutionNameLocalizedValues,
                institutionNameLocalizedValues,
                institutionNameLocalizedValues,
                institutionNameLocalizedValues,
                new Saml2MetadataLocalizedValueList(
                        List.of(
                                Saml2MetadataLocalizedValue.cs(institution.getHomepageUrl()),
                                Saml2MetadataLocalizedValue.en(institution.getHomepageUrl())
                        )
                )
        );
    }

    /**
     * Runs the logo through the same resizing stream that the logo endpoint uses, captures the
     * output bytes in memory and decodes them, so the reported width and height come from the
     * resized image and not the original file.
     */
    private BufferedImage getInstitutionLogoImage(@NonNull Department currentDepartment) {
        ToByteArraySavingFileStreamConsumer fileStreamReader = new ToByteArraySavingFileStreamConsumer();
        streamResizedLogoImage(currentDepartment, fileStreamReader);
        byte[] data = fileStreamReader.getData();
        return ImageUtils.createImageFromBytes(data);
    }

    /**
     * Wraps the caller's consumer in a fixed-height resizer, so the file data is resized before it
     * reaches the consumer; the caller owns the target, such as an HTTP response or an in-memory
     * buffer.
     */
    public void streamResizedLogoImage(@NonNull Department currentDepartment, @NonNull FileStreamConsumer resizedLogoImageStreamReader) {
        Long logoCustomFileId = getLogoCustomFileId(currentDepartment);
        ImageResizingFileStreamConsumer imageResizingFileStreamReader = ImageResizingFileStreamConsumer.ofFixedHeight(
                resizedLogoImageStreamReader,
                imageResizer,
                Saml2IdentityProviderConstants.ORGANIZATION_LOGO_HEIGHT);
        fileDataStreamer.streamData(
                logoCustomFileId,
                null,
                imageResizingFileStreamReader);
    }

    private Long getLogoCustomFileId(@NonNull Department currentDepartment) {
        // The id combines the department id with the institution folder and the file name
        // logo.png. If the loader returns an empty Optional, an ItemNotFoundException is thrown
        // with a log message and a user-facing text asking for the file to be added.
        String customFileId = CustomFile.createId(currentDepartment.getId(), "institution", "logo.png");
        CustomFile logoCustomFile = hierarchyTraversingCustomFileLoader.findById(customFileId)
                .orElseThrow(() -> new ItemNotFoundException(
                        CustomFile.class,
                        customFileId,
                        "Institution logo file %s does not exist in custom files".formatted(customFileId),
                        Texts.ofNative("File %s does not exist. Please, add institution logo to custom files".formatted(customFileId))
                ));
        // Returns the id of the stored file behind the custom file, which the file streamer then
        // reads.
        return logoCustomFile.getFileId();
    }

    private String getShibbolethScope(@NonNull Department currentDepartment) {
        return metadataShibbolethScopeProvider.getOn(currentDepartment);
    }

    /**
     * For a value that begins with the BEGIN marker line and ends with the END marker line, both
     * markers are removed and the remaining body is trimmed of surrounding whitespace.
     */
    private String getSigningAndEncryptionCertificate(@NonNull Department currentDepartment) {
        String certificateValue = signingAndEncryptionCertificateProvider.getOn(currentDepartment);
        certificateValue = StringUtil.removePrefix(certificateValue, BEGIN_CERT);
        certificateValue = StringUtil.removeSuffix(certificateValue, END_CERT);
        certificateValue = certificateValue.trim();
        return certificateValue;
    }
}
