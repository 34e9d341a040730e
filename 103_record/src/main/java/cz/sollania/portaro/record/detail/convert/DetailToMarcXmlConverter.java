/*
 * Contract for turning a record's field container into MARC XML text. Flags choose whether the
 * leader is exported and whether relations are loaded, and it also takes the fond, the status, the
 * id and an optional hierarchy and original fond.
 */
package cz.sollania.portaro.record.detail.convert;

import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface DetailToMarcXmlConverter {

    String convert(boolean exportLeader, @NonNull FieldContainer record, Fond currentFond, @Nullable Integer parentHierarchy, @NonNull UUID id, boolean loadRelations, RecordStatus status, @Nullable Fond orignalFond);

}
