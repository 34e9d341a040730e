package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

/**
 * Citelne nazvy udaju uzivatele, ktere nastaveni oznacuji klici (JMENO_PRIJMENI, EMAIL, ...).
 */
public class PrettierUserFieldNames {

    /**
     * Nazev udaje podle klice z nastaveni; neznamy klic se zobrazi tak, jak je.
     */
    public static Text prettifyFromProp(String prop) {
        return Texts.ofMessageCodedOrNative("user.prop." + prop, prop);
    }
}
