/*
 * Turns a department into the single table write that saves it: an upsert of its def_pujc row,
 * matched on id_pujc. The column names come from the department loader's constants, so reading and
 * writing use the same names.
 */
package cz.sollania.portaro.department;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;

import java.util.List;

import static cz.sollania.portaro.department.SpringDbDepartmentLoader.*;

/**
 * Saves a department as an upsert of its def_pujc row, keyed by id_pujc.
 */
public class DepartmentSaveTableWriteGenerator implements TableWriteGenerator<DepartmentEntity> {

    @Override
    public List<TableWrite> generateWrites(DepartmentEntity department) {
        // id_pujc is the only where column, so it alone selects the row to update or insert. Every
        // other field is written as a plain column, including the parent id and the event ids.
        return List.of(TableWrite.createUpsert(TABLE)
                .addWhereCol(ID_PUJC, department.getId())
                .addCol(NAZEV, department.getName())
                .addCol(PORADI, department.getOrder())
                .addCol(ID, department.getRid())
                .addCol(FK_NADR, department.getParentId())
                .addCol(JE_EXEMP, department.isExemplarable())
                .addCol(SIGLA, department.getSigla())
                .addCol(JE_ONLINE, department.isOnline())
                .addCol(JE_UK, department.isCentral())
                .addCol(ACCOUNT_UNIT_ID, department.getAccountUnitId())
                .addCol(CREATION_EVENT_ID, department.getCreationEventId())
                .addCol(ACTIVATION_EVENT_ID, department.getActivationEventId())
                .addCol(DELETION_EVENT_ID, department.getDeletionEventId())
                .addCol(SYNC_ID, department.getSyncId()));
    }
}
