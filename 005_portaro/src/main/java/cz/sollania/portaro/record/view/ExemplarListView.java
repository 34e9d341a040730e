/*
 * Carries the exemplar list settings for a document view: permission flags, departments, the
 * exemplar statuses to show and the column definitions for exemplars and issues.
 */
package cz.sollania.portaro.record.view;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@Value
public class ExemplarListView {
    /**
     * Lombok getters are suppressed for both flags, so Jackson serializes them only through
     * canCreateAny and canEditAny.
     */
    @Getter(AccessLevel.NONE)
    boolean creatingAnyPermitted;
    @Getter(AccessLevel.NONE)
    boolean editingAnyPermitted;
    @NonNull List<Department> creatingPermittedDeps;
    boolean exemplarTabsByBuildingsEnabled;
    @NonNull List<Integer> showableExemplarStatuses;
    @NonNull List<Department> forceVisibleDeps;
    @NonNull List<LabeledIdentified<String>> exemplarColumns;
    @NonNull List<LabeledIdentified<String>> issueColumns;

    @JsonProperty
    public boolean canCreateAny() {
        return creatingAnyPermitted;
    }

    @JsonProperty
    public boolean canEditAny() {
        return editingAnyPermitted;
    }
}
