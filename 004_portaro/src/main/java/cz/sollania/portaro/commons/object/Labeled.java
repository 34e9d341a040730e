/*
 * Anything that presents a localizable Text as its label.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;

public interface Labeled {

	Text getText();

}
