/*
 * Immutable carrier of everything an authority detail page needs, as assembled by
 * AuthorityDetailViewFactory.createView: the viewable record and its fields, see-also descriptors,
 * paragraph text, tab settings, and the rendered 100abcd text.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.layout.ViewLayout;
import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.detail.ViewableField;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Each boolean is the result of one security-manager check for the current user and department;
 * sourceDocumentId is the only component that may be null, when no source document was given.
 */
public record AuthorityDetailViewResponse(@NonNull ViewLayout layout,
                                          @NonNull ViewableRecord record,
                                          @NonNull List<ViewableField> fields,
                                          @NonNull List<RecordDescriptor> seeAlsos,
                                          @NonNull String paragraph,
                                          @NonNull AuthorityTabsConfiguration authorityTabsConfiguration,
                                          @NotNull String field100abcdValue,
                                          boolean editable,
                                          boolean deletable,
                                          boolean copyable,
                                          boolean asSourceMergeable,
                                          boolean asTargetMergeable,
                                          boolean filesManageable,
                                          boolean showRecordInformationTab,
                                          UUID sourceDocumentId) {
}
