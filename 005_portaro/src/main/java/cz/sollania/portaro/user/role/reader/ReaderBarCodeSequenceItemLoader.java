package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.department.Department;

import java.util.Optional;

public interface ReaderBarCodeSequenceItemLoader {

    /**
     * Next free reader bar code on the department; empty when none can be proposed.
     */
    Optional<ReaderBarCodeSequenceItem> get(Department department);
}
