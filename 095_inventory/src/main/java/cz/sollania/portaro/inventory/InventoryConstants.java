/*
 * Holds the inventory module's shared constants: search properties that select captures, matches
 * and inventories through MapBackedParams, and descriptors of the two templates that render an
 * inventory's matches. The executor sets INVENTORY to read one inventory's captures. The discarder
 * sets INVENTORY together with MATCH_STATE to pick that inventory's NOT_FOUND matches.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptor;

import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

public class InventoryConstants {

    /**
     * Each property pairs a parameter name and a localized label with the datatype shown to the
     * client and a TypeDescriptor. The TypeDescriptor gives the typed list that values are
     * converted to.
     */
    public static class SearchParams implements SearchParamsConstants {

        /**
         * Ids of inventories (column fk_revi of captures and matches).
         */
        public static final JavatypedDatatypedProperty<List<Integer>> INVENTORY =
                PropertyFactory.ofSearchProperty("inventory", Texts.ofMessageCoded("inventory.Inventory"), Datatype.listOf(CoreConstants.Datatype.NUMBER),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class)));

        /**
         * The client-side datatype is a list of text, while the Java side is a list of
         * InventoryState, so each value arrives as text and is held as the enum.
         */
        public static final JavatypedDatatypedProperty<List<InventoryState>> INVENTORY_STATE =
                PropertyFactory.ofSearchProperty("inventoryState", Texts.ofMessageCoded("commons.stav"), Datatype.listOf(CoreConstants.Datatype.TEXT),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(InventoryState.class)));

        /**
         * States of matches, searched by their numeric ids (column stav_revi).
         */
        public static final JavatypedDatatypedProperty<List<MatchState>> MATCH_STATE =
                PropertyFactory.ofSearchProperty("matchState", Texts.ofMessageCoded("commons.stav"), Datatype.listOf(CoreConstants.Datatype.NUMBER),
                        TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(MatchState.class)));
    }

    /**
     * Both descriptors name an html template of type vtl and differ only in the template name: one
     * is for the CSV listing of matches and one is for printing them.
     */
    public static class Template {
        public static final TemplateDescriptor TEMPLATE_INVENTORY_MATCHES_CSV = new BasicTemplateDescriptor("html", "inventory-matches-csv", "vtl");
        public static final TemplateDescriptor TEMPLATE_INVENTORY_MATCHES_PRINT = new BasicTemplateDescriptor("html", "inventory-matches-print", "vtl");
    }
}
