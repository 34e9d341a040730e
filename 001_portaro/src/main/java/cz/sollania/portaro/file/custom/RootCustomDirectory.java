package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.file.directory.ParentableDirectory;

import lombok.NonNull;
import lombok.Value;

/**
 * Kořenový adresář vlastních souborů oddělení (oddělení má nejvýše jeden, id je id oddělení).
 */
@Value
public class RootCustomDirectory implements Identified<Integer> {

    @NonNull Integer departmentId;

    @NonNull ParentableDirectory directory;

    @Override
    public Integer getId() {
        return departmentId;
    }
}
