/*
 * Holds everything the document detail page needs in one response: the layout and record, the
 * viewable fields, link lists and paragraphs around the cover and header. It also carries citation
 * styles, comment settings, the exemplar view, the tab configuration, related records, file
 * previews and the flags for which actions and tabs are offered.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledRecord;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.layout.ViewLayout;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.detail.ViewableField;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record DocumentDetailViewResponse(
        @NonNull ViewLayout layout,
        @NonNull ViewableRecord record,

        @NonNull List<ViewableField> fields,
        @NonNull List<? extends Link> searchElsewhereLinks,
        @NonNull List<? extends Link> externalDetailLinks,
        boolean exemplarTabsByBuildingsEnabled,
        @NonNull List<Integer> exemplarStatuses,

        @NonNull String nextToCoverParagraph,
        @NonNull String underCoverParagraph,
        @NonNull String nextToHeaderParagraph,

        @NonNull List<? extends LabeledIdentified<String>> citationStyles,

        boolean commentsShowing,
        boolean anonymousCommentsEnabled,
        @NonNull ExemplarListView exemplarsView,
        @NonNull List<Link> exportLinks,
        @NonNull DocumentTabsConfiguration documentTabsConfiguration,
        String sf100abcFieldValue,
        String sf1995aFieldValue,
        @NotNull List<RelatedRecordItem> relatedRecordItems,
        @NotNull List<FilePreviewItem> filePreviewItems,

        boolean rateable,
        boolean editable,
        boolean creatable,
        boolean filesManageable,
        boolean holdingDeletable,
        boolean holdingDiscardable,
        boolean holdingAssignable,
        boolean intoCollectionsInsertable,
        boolean utilityActionable,
        boolean showRecordInformationTab,
        boolean showAnalyticsTab
) {
    /**
     * Pairs a required field 787 value with a part value that may be null.
     */
    public record RelatedRecordItem(@NotNull String field787Value, @Nullable String partValue) {}
    public record FilePreviewItem(@NotNull String href, @NotNull Text text) implements LabeledRecord {}
}
