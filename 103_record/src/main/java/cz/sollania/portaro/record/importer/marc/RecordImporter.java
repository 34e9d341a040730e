/*
 * Generic contract for importing a source of type T as a record, creating it in a fond or applying
 * it to an existing record.
 */
package cz.sollania.portaro.record.importer.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.util.UUID;

/**
 * Importer katalogizátů
 */
public interface RecordImporter<T> {

  /**
   * Only the new record's identity is returned.
   */
  Identified<UUID> importRecord(
      T source,
      Fond fond,
      Department department,
      UserAuthentication currentAuth
  );

  /**
   * Takes the target record where import takes a fond.
   */
  Identified<UUID> updateRecord(
      T source,
      cz.sollania.portaro.record.Record targetRecord,
      Department department,
      UserAuthentication currentAuth
  );

}
