package cz.sollania.portaro.record.citation;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.List;

/**
 * Creates citations of records; the styles (e.g. ISO 690) it offers are shown on the document
 * detail.
 */
public interface CitationService {

    List<? extends LabeledIdentified<String>> getAvailableStyles();
}
