package cz.sollania.portaro.commons.object;

/**
 * Pokud chceme vědět, zda se jedná o nějakého pojmenovaného, používáme tento obecný interface.
 */
public interface Named {
	/**
	 * Property name constant used when referring to the name field by string.
	 */
	String PROPERTY_NAME = "name";

	/**
	 * <strong>Quasi-Jméno objektu.</strong> Nemusí být jednoznačné.
	 * Primárně sloužit může k orientaci lidiček v objektech.
	 */
	String getName();
}
