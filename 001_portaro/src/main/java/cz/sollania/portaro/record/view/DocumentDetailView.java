/*
 * Immutable view model holding everything a document detail page shows: the document and its
 * fields, link lists, paragraph texts, citation options, tab visibility flags, table rows and the
 * exemplar listing. Lombok's Value generates the all-arguments constructor and getters, so values
 * are fixed once built.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.view.domain.html.TableRow;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@Value
public class DocumentDetailView {

    /**
     * Lombok's NonNull makes the generated constructor throw NullPointerException if this or any
     * other annotated field is null, so unused texts or lists must be passed as empty values.
     */
    @NonNull RichDocument document;

    @NonNull List<ViewableField> fields;
    @NonNull List<? extends Link> searchElsewhereLinks;
    @NonNull List<? extends Link> externalDetailLinks;

    boolean exemplarTabsByBuildingsEnabled;
    @NonNull List<Integer> exemplarStatuses;

    @NonNull String nextToCoverParagraph;
    @NonNull String underCoverParagraph;
    @NonNull String nextToHeaderParagraph;
    boolean citationShowing;
    @NonNull List<? extends LabeledIdentified<String>> citationStyles;

    boolean detailTabShowing;
    boolean marcTabShowing;
    boolean exemplarsShowing;
    boolean loansShowing;
    boolean operationsShowing;
    boolean commentsShowing;
    boolean anonymousCommentsEnabled;
    boolean articlesTabShowing;

    @NonNull List<TableRow> detailTableRows;
    @NonNull ExemplarListView exemplarsView;
    @NonNull List<Link> exportLinks;

}
