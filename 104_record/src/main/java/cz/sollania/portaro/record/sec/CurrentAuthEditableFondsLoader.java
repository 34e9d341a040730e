/*
 * Contract for listing the fonds that a given authentication may edit within a department context.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;

public interface CurrentAuthEditableFondsLoader {

    List<Fond> getAllByAuth(@NonNull UserAuthentication auth,
                            @NonNull Department ctx);
}
