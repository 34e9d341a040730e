package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.commons.object.LabeledIdentified;

/**
 * A mapper is both a labeled, string-identified choice offered to callers and the importer that
 * parses the request.
 */
public interface ImportRequestMapper extends LabeledIdentified<String>, Importer { // such mapper has two responsibilities
}
