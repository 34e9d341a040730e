package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;

/**
 * Implementations return null, not an exception, when the record simply has no cover.
 */
public interface CoverLoader {

	/**
	 * Načte fyzická data obálky.
	 * @return soubor obálky, nebo null, pokud obálka není
	 */
	LoadedFile getCover(Record record, Department currentDepartment) throws CoverSearchException;
}
