/*
 * Describes an external catalogue database and turns item ids into links on its web address. The
 * constructor fixes three placeholder templates once. getItemUrl picks one template by item class
 * and fills in the web address and the id, and isVerbisSystem inspects the document template.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.record.authority.Authority;
import cz.sollania.portaro.record.document.Document;

import lombok.NonNull;

public class ForeignDatabase extends BasicNamedLabeledIdentified<Integer> {

    /**
     * Defaults used when no permalink is configured. Each has the {webUrl} placeholder plus one id
     * placeholder, so a document id 42 yields the web address followed by /documents/42.
     */
    public static final String PORTARO_RECORD_PERMALINK_TEMPLATE = "{webUrl}/records/{foreignRecordId}";
    public static final String PORTARO_DOCUMENT_PERMALINK_TEMPLATE = "{webUrl}/documents/{foreignDocumentId}";
    public static final String PORTARO_AUTHORITY_PERMALINK_TEMPLATE = "{webUrl}/authorities/{foreignAuthorityId}";

    private final @NonNull String webUrl;
    private final @NonNull PlaceholderTemplate recordPermalinkTemplate;
    private final @NonNull PlaceholderTemplate documentPermalinkTemplate;
    private final @NonNull PlaceholderTemplate authorityPermalinkTemplate;

    public ForeignDatabase(Integer id, String name, String webUrl, String permalink) {
        super(id, name);
        this.webUrl = webUrl;
        // A non-blank permalink replaces all three defaults with the same string, so one template
        // serves records, documents and authorities alike.
        recordPermalinkTemplate = new PlaceholderTemplate(
            StringUtil.firstNotBlank(permalink, PORTARO_RECORD_PERMALINK_TEMPLATE)
        );
        documentPermalinkTemplate = new PlaceholderTemplate(
            StringUtil.firstNotBlank(permalink, PORTARO_DOCUMENT_PERMALINK_TEMPLATE)
        );
        authorityPermalinkTemplate = new PlaceholderTemplate(
            StringUtil.firstNotBlank(permalink, PORTARO_AUTHORITY_PERMALINK_TEMPLATE)
        );
    }

    /**
     * Fixed id 123 and a null permalink, so the default templates apply.
     */
    public static ForeignDatabase testing(String webUrl) {
        return new ForeignDatabase(123, "Testing_123", webUrl, null);
    }

    public String getItemUrl(Class<?> itemClass, String itemId) {
        // Records get the record template only when the id is a UUID. A record class with any
        // other id falls through to the document and authority checks below.
        if (Record.class.isAssignableFrom(itemClass) && StringToUuidConverter.isUuid(itemId)) {
            return recordPermalinkTemplate
                .withParameter("webUrl", webUrl)
                .withParameter("foreignRecordId", itemId)
                .build();
        } else if (Document.class.isAssignableFrom(itemClass)) {
            return documentPermalinkTemplate
                .withParameter("webUrl", webUrl)
                .withParameter("foreignDocumentId", itemId)
                .build();
        } else if (Authority.class.isAssignableFrom(itemClass)) {
            return authorityPermalinkTemplate
                .withParameter("webUrl", webUrl)
                .withParameter("foreignAuthorityId", itemId)
                .build();
        }
        // Reached for any class that matches no branch, including a record class with a non-UUID
        // id that is neither a Document nor an Authority.
        throw new UnsupportedOperationException(String.format("Item class %s is not supported in foreign database %s (%s)", itemClass, getName(), getId()));
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * True with the default document template, which contains /documents/. A configured permalink
     * gives true only if it contains /documents/ or /records/.
     */
    public boolean isVerbisSystem() {
        return documentPermalinkTemplate.getTemplate().contains("/documents/") ||
            documentPermalinkTemplate.getTemplate().contains("/records/");
    }

    @Override
    public Text getText() {
        return Texts.ofColumnMessageCodedOrNative(getName(), "CENTRAL_DATABAZE", "NAZEV", this.getId());
    }

}
