/*
 * Loads the category-pair setting by posting both category ids to the appserver as XML and mapping
 * the returned elements into a UserCatLoanCatSetting. The injected xmlMapper serializes the
 * request record, and the response is read as a JDOM document inside the mapping callback. The
 * helper value turns each child element into a number or null.
 */
package cz.sollania.portaro.loan;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Element;
import org.jspecify.annotations.Nullable;

/**
 * Nastaveni pro kategorii ctenare a vypujcni kategorii vrati appserver (volani
 * {@code /kat_cten_kat_vyp}); odpoved {@code <kat_cten_kat_vyp><POPL_OBJ>10</POPL_OBJ><POPL_REZE>20</POPL_REZE><VYP_DOBA>30</VYP_DOBA><MAX_PRODL>2</MAX_PRODL></kat_cten_kat_vyp>},
 * chybejici hodnoty jsou prazdne; chybejici poplatek je nulovy (bez poplatku).
 */
@RequiredArgsConstructor
public class ReaderCatLoanCatSettingLoaderAppserver implements ReaderCatLoanCatSettingLoader {

    public static final String PATH = "/kat_cten_kat_vyp";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;

    @Override
    public @NonNull UserCatLoanCatSetting getByUserCatAndLoanCat(@NonNull ReaderCategory readerCategory, @NonNull LoanCategory loanCategory) {
        // Serializes as kat_cten_kat_vyp with KAT_CTEN and KAT_VYP child elements, following the
        // Jackson XML annotations on the record.
        var body = new ReaderCatLoanCatAppserverRequest(readerCategory.getId(), loanCategory.getId());
        return mappingAppserver.call(XmlAppserverRequest.byPost(PATH, body, xmlMapper), xml -> {
            Element root = xml.getRootElement();
            // Only the two fees get a default. VYP_DOBA and MAX_PRODL are passed on as null when
            // they are missing.
            return new UserCatLoanCatSetting(
                    Objects.requireNonNullElse(value(root, "POPL_OBJ", Double::valueOf), 0.0),
                    Objects.requireNonNullElse(value(root, "POPL_REZE", Double::valueOf), 0.0),
                    value(root, "VYP_DOBA", Integer::valueOf),
                    value(root, "MAX_PRODL", Integer::valueOf));
        });
    }

    private static <T> @Nullable T value(Element root, String name, Function<String, T> parser) {
        String text = root.getChildTextTrim(name);
        // A missing child and an empty text both give null. A decimal comma is turned into a dot
        // first, so 12,5 parses as 12.5. Text that still does not parse, such as 2.5 for an
        // Integer field, throws NumberFormatException out of the callback.
        return text == null || text.isEmpty() ? null : parser.apply(text.replace(',', '.'));
    }

    @JacksonXmlRootElement(localName = "kat_cten_kat_vyp")
    public record ReaderCatLoanCatAppserverRequest(
            @JacksonXmlProperty(localName = "KAT_CTEN") @NonNull String readerCategoryId,
            @JacksonXmlProperty(localName = "KAT_VYP") @NonNull String loanCategoryId
    ) {}
}
