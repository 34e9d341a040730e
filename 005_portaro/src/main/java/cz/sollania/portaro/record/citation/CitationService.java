package cz.sollania.portaro.record.citation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;

/**
 * Creates citations of records; the styles (e.g. ISO 690) it offers are shown on the document
 * detail.
 */
public interface CitationService {

    List<? extends LabeledIdentified<String>> getAvailableStyles();

    /**
     * Citation of the record in the given style (one of the available styles), as html text.
     */
    String getCitation(@NonNull Record record, @NonNull String styleId, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale);
}
