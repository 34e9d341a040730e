/*
 * Immutable value carrying what an authority detail page needs: the record, its fields, a rendered
 * paragraph, detail table rows and flags deciding which tabs and actions appear.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.commons.html.TableRow;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@Value
public class AuthorityDetailView {
    @NonNull
    Record record;
    @NonNull List<ViewableField> fields;
    @NonNull String paragraph;
    @NonNull List<TableRow> detailTableRows;
    boolean detailTabShowing, marcTabShowing, operationsShowing, editable, deletable, copyable, asSourceMergeable, asTargetMergeable, filesManageable;
}
