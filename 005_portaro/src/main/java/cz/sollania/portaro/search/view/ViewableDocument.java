/*
 * Wraps a record as a document view model. Every constructor argument goes unchanged to
 * ViewableRecord, and this class adds document-specific accessors that read the wrapped record on
 * each call. The displayed name comes from the record detail when possible and otherwise from the
 * inherited name. Table-of-contents content and URL come from the record detail and are null when
 * there is no detail or no matching field.
 */
package cz.sollania.portaro.search.view;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.html.TableRow;
import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.record.RecordStatusResponse;
import cz.sollania.portaro.record.RecordStatusTransitionResponse;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.export.RecordViewFunctions;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class ViewableDocument extends ViewableRecord {

    public ViewableDocument(
        @NonNull cz.sollania.portaro.record.Record target,
        @NonNull RecordStatusResponse status,
        @NonNull List<RecordStatusTransitionResponse> recordStatusTransitions,
        @NonNull Map<String, String> exports,
        @NonNull ObjectProperties props,
        @NonNull ViewableFieldContainer flattenViewableFieldList,
        @NonNull List<TableRow> detailTableRows,
        boolean withForeignOccurrences,
        @NonNull Boolean forbidden
    ) {
        super(
            target,
            status,
            recordStatusTransitions,
            exports,
            props,
            flattenViewableFieldList,
            detailTableRows,
            withForeignOccurrences,
            forbidden
        );
    }

    @JsonIgnore
    @Override
    protected @NonNull cz.sollania.portaro.record.Record getTarget() {
        return super.getTarget();
    }

    @Override
    public String getName() {
        // documentName yields an Optional, and orElseGet calls the inherited getName only when it
        // is empty, so the fallback name is not built when a document name exists.
        return RecordViewFunctions.documentName(getTarget().getDetail())
            .orElseGet(super::getName);
    }

    /**
     * These flags are not cached, so each call reads the current state of the wrapped record.
     */
    public boolean isDownloadable() {
        return getTarget().isDownloadable();
    }

    public boolean isPeriodical() {
        return getTarget().isPeriodical();
    }

    public boolean isExemplarable() {
        return getTarget().isExemplarable();
    }

    public boolean isVolumeable() {
        return getTarget().isVolumeable();
    }

    @Nullable
    public String getTocContent() {
        // Without this guard, a record with no detail would cause a NullPointerException in the
        // lookup below.
        if (this.getTarget().getDetail() == null) {
            return null;
        } else {
            // Finds the first field matching the TOC field type id and the TOC content type id,
            // and returns its raw text, or null if nothing matches.
            return this.getTarget().getDetail().getFirstField(
                By.typeId(FieldTypes.TOC_FIELD_TYPE_ID),
                By.typeId(FieldTypes.TOC_CONTENT_FIELD_TYPE_ID)
            ).map(Field::getRaw).orElse(null);
        }
    }

    @Nullable
    public String getTocUrl() {
        if (this.getTarget().getDetail() == null) {
            return null;
        } else {
            // Does the same lookup as getTocContent but with the TOC URL type id, so the two
            // getters differ only in the second type id.
            return this.getTarget().getDetail().getFirstField(
                By.typeId(FieldTypes.TOC_FIELD_TYPE_ID),
                By.typeId(FieldTypes.TOC_URL_FIELD_TYPE_ID)
            ).map(Field::getRaw).orElse(null);
        }
    }
}
