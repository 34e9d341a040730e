/*
 * An importer that also carries a string id and a label.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.commons.object.LabeledIdentified;

public interface ImportRequestMapper extends LabeledIdentified<String>, Importer {
}
