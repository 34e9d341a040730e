package cz.sollania.portaro.record.export.exportable;

/**
 * Záznam převedený do podoby pro export; typy jsou java records se sloupci {@link ExportColumn}.
 */
public interface ExportableRecord {
}
