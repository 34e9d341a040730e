/*
 * Describes a remote database that local records link to, holding its root web URL and two
 * permalink templates from which item links and availability-service URLs are built. Both
 * getItemUrl and getVerbisAvailabilityUrl branch on whether the item id parses as a UUID, choosing
 * a record-style or a document-style template. getVerbisAvailabilityUrl first asks isVerbisSystem,
 * which only inspects the document permalink template, so a custom permalink decides whether any
 * availability URL exists at all.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;

import java.util.Optional;

import lombok.NonNull;

//relace CENTRAL_DATABAZE
public class ForeignDatabase extends BasicNamedLabeledIdentified<Integer> {

    /**
     * Used only when the row carries no own permalink, one default per item kind.
     */
    public static final String PORTARO_RECORD_PERMALINK_TEMPLATE = "{webUrl}/records/{foreignRecordId}";
    public static final String PORTARO_DOCUMENT_PERMALINK_TEMPLATE = "{webUrl}/documents/{foreignDocumentId}";
    private static final PlaceholderTemplate RECORD_AVAILABILITY_SERVICE_PATH = new PlaceholderTemplate("{webUrl}/api/availability?document={itemId}");
    /**
     * Document ids are sent with a "dkid:" prefix, e.g. "42" becomes
     * "{webUrl}/api/availability?document=dkid:42"; UUID ids go through the path above unchanged.
     */
    private static final PlaceholderTemplate DOCUMENT_AVAILABILITY_SERVICE_PATH = new PlaceholderTemplate("{webUrl}/api/availability?document=dkid:{itemId}");

    /** URL a domena vzdálené databáze = kořenová adresa serveru bez koncového lomítka. */
    @NonNull
    private final String webUrl;

    /** Šablona stálého odkazu ke staženému portaro záznamu */
    @NonNull
    private final PlaceholderTemplate recordPermalinkTemplate;

    /** Šablona stálého odkazu ke staženému cizímu záznamu */
    @NonNull
    private final PlaceholderTemplate documentPermalinkTemplate;

    /**
     * A non-null permalink becomes the text of both templates, so records and documents then share
     * one link pattern; null keeps the two defaults.
     */
    public ForeignDatabase(@NonNull Integer id, @NonNull String name, @NonNull String webUrl, @NullableNotBlank String permalink) {
        super(id, name);
        this.webUrl = webUrl;
        this.recordPermalinkTemplate = new PlaceholderTemplate(ObjectUtil.firstNotNull(permalink, PORTARO_RECORD_PERMALINK_TEMPLATE));
        this.documentPermalinkTemplate = new PlaceholderTemplate(ObjectUtil.firstNotNull(permalink, PORTARO_DOCUMENT_PERMALINK_TEMPLATE));
    }

    /**
     * Null permalink means default templates, so isVerbisSystem is true and availability URLs are
     * produced.
     */
    public static ForeignDatabase testing(String webUrl) {
        return new ForeignDatabase(123, "Testing_123", webUrl, null);
    }

    /**
     * UUID ids go to the record template, any other id to the document template, e.g. "42" gives
     * "{webUrl}/documents/42" by default; a shared permalink gets the id under either placeholder.
     */
    public String getItemUrl(@NonNull String itemId) {
        if (StringToUuidConverter.isUuid(itemId)) {
            return recordPermalinkTemplate.withParameter("webUrl", webUrl).withParameter("foreignRecordId", itemId).withParameter("foreignDocumentId", itemId).build();
        } else {
            return documentPermalinkTemplate.withParameter("webUrl", webUrl).withParameter("foreignDocumentId", itemId).withParameter("foreignRecordId", itemId).build();
        }
    }

    /**
     * Empty when the database is not a Verbis system; otherwise the UUID test picks between the
     * two availability paths.
     */
    public Optional<String> getVerbisAvailabilityUrl(@NonNull String itemId) {
        if (!isVerbisSystem()) {
            return Optional.empty();
        }
        if (StringToUuidConverter.isUuid(itemId)) {
            return Optional.of(RECORD_AVAILABILITY_SERVICE_PATH.withParameter("webUrl", webUrl).withParameter("itemId", itemId).build());
        } else {
            return Optional.of(DOCUMENT_AVAILABILITY_SERVICE_PATH.withParameter("webUrl", webUrl).withParameter("itemId", itemId).build());
        }
    }

    public @NonNull String getWebUrl() {
        return webUrl;
    }

    /**
     * With default templates this is always true because the document default contains
     * "/documents/"; a custom permalink passes only if its text contains "/documents/" or
     * "/records/".
     */
    public boolean isVerbisSystem() {
        return documentPermalinkTemplate.getTemplate().contains("/documents/") || documentPermalinkTemplate.getTemplate().contains("/records/");
    }

    /**
     * The name is wrapped as text keyed by table CENTRAL_DATABAZE, column NAZEV and this id,
     * falling back to the stored name.
     */
    public Text getText() {
        return Texts.ofColumnMessageCodedOrNative(getName(), "CENTRAL_DATABAZE", "NAZEV", getId());
    }

}
