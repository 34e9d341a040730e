/*
 * Defines department-scoped UNIS calls: one fetches updated people, the other looks up a single
 * reader by login and may return an empty result.
 */
package cz.sollania.portaro.ext.unis;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.unis.datatypes.response.FindReaderInfoResponse;
import cz.sollania.portaro.ext.unis.datatypes.response.FindUpdatedPeopleResponse;

import java.util.Optional;

public interface UnisDepartmentedClient {
    FindUpdatedPeopleResponse getUpdatedPeople(Department department);
    Optional<FindReaderInfoResponse> getReaderInfo(Department department, String loginId);
}
