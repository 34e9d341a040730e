/*
 * Read-side wrapper around a rich authority that adds lazily fetched see-also descriptors and can
 * hide the field detail. It passes an empty export map to its parent proxy. It hands itself, not
 * the target, to the hierarchy loader.
 */
package cz.sollania.portaro.record.authority;

import com.fasterxml.jackson.annotation.JsonView;

import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.json.JsonRecordDetailView;

import java.util.Collections;
import java.util.List;

public class RichAuthorityDetailedProxy extends RichAuthorityProxy {

    private final RecordHierarchyLoader recordHierarchyLoader;
    private final boolean exposeDetail;

    /**
     * Null until the first getSeeAlsos call. An empty list is non-null and is kept too, so the
     * query runs once per proxy.
     */
    private List<RecordDescriptor> seeAlsos;

    public RichAuthorityDetailedProxy(RichAuthority target, RecordHierarchyLoader recordHierarchyLoader, boolean exposeDetail) {
        super(target, Collections.emptyMap());
        this.recordHierarchyLoader = recordHierarchyLoader;
        this.exposeDetail = exposeDetail;
    }

    public List<RecordDescriptor> getSeeAlsos() {
        if (seeAlsos == null) {
            seeAlsos = recordHierarchyLoader.getSeeAlsos(this);
        }
        return seeAlsos;
    }

    @Override
    public FieldContainer<Field<?, ?>> getDetail() {
        // When exposeDetail is false, both getDetail and getFields return null, so callers and the
        // JSON detail view get no fields.
        if (exposeDetail) {
            return super.getDetail();
        } else {
            return null;
        }
    }

    @Override
    @JsonView({JsonRecordDetailView.class})
    public List<? extends Field<?, ?>> getFields() {
        if (exposeDetail) {
            return super.getFields();
        } else {
            return null;
        }
    }

}
