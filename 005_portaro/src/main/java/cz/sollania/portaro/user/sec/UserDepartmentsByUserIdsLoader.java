package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Map;

/**
 * Oddeleni prirazena uzivatelum, nactena najednou pro vice uzivatelu (klic je id uzivatele;
 * uzivatel bez oddeleni klic nema).
 */
public interface UserDepartmentsByUserIdsLoader {

    Map<Integer, List<Department>> getAllByUserIds(List<Integer> userIds);
}
