package cz.sollania.portaro.erp;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Loads the records that link to the given record (e.g. the work catalog links of a person or of
 * a property).
 */
public interface LinkedRecordSearchLoader {

    List<Record> loadByTargetRecordId(@NonNull UUID targetRecordId, @NonNull Department ctx);
}
