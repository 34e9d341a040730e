/*
 * Search parameters for lists of interlibrary loans: boolean include flags and two text ids. Each
 * is built as a search property with a native Czech label, a datatype and a matching Java type
 * descriptor.
 */
package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;

import org.springframework.core.convert.TypeDescriptor;

public class SeekingConstants {

    public static class SearchParams implements SearchParamsConstants {

        /** MVS, které shání naše knihovna (pohled žadatele). */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_SEEKERS_VIEW = bool("includeSeekersView", "Včetně žádaných");
        /** MVS, které u nás shání jiné knihovny (pohled dodavatele). */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_PROVIDERS_VIEW = bool("includeProvidersView", "Včetně dodávaných");
        /** MVS nenapojené na Získej. */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_STANDALONE = bool("includeStandalone", "Včetně samostatných");
        /** MVS, jejichž aktivní dodávku žadatel dosud nepřijal. */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_NOT_ACCEPTED = bool("includeNotAccepted", "Včetně nepřijatých");
        /** MVS vrácené dodavateli. */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_RETURNED = bool("includeReturned", "Včetně vrácených");
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_CANCELLED = bool("includeCancelled", "Včetně zrušených");

        /**
         * These two are text-typed parameters, so the ids are given and matched as strings.
         */
        public static final JavatypedDatatypedProperty<String> ZISKEJ_TICKET_ID = text("ziskejTicketId", "Id požadavku v Získej");
        public static final JavatypedDatatypedProperty<String> ZISKEJ_SUBTICKET_ID = text("ziskejSubticketId", "Id dílčího požadavku v Získej");

        /**
         * This helper keeps the BOOLEAN datatype and the Boolean type descriptor together, so a
         * new flag cannot pair them inconsistently.
         */
        private static JavatypedDatatypedProperty<Boolean> bool(String name, String label) {
            return PropertyFactory.<Boolean>ofSearchProperty(name, Texts.ofNative(label), CoreConstants.Datatype.BOOLEAN, TypeDescriptor.valueOf(Boolean.class));
        }

        /**
         * This is the same pairing for text parameters, using the TEXT datatype with String.
         */
        private static JavatypedDatatypedProperty<String> text(String name, String label) {
            return PropertyFactory.<String>ofSearchProperty(name, Texts.ofNative(label), CoreConstants.Datatype.TEXT, TypeDescriptor.valueOf(String.class));
        }
    }
}
