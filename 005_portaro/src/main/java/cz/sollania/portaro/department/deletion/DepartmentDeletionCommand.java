package cz.sollania.portaro.department.deletion;

import cz.sollania.portaro.department.Department;

import jakarta.annotation.Nullable;

import lombok.NonNull;

/**
 * @param includingOrphanLocations delete locations which are without existing relation to some department after deleting this department
 * @param ignoreDepartmentHasUsers ignore if the deleting department has users, just delete them
 * @param ignoreDepartmentHasHoldings ignore if the deleting department has record holdings, just delete them
 */
public record DepartmentDeletionCommand(@NonNull Department department,
                                        @NonNull Boolean includingOrphanLocations,
                                        @Nullable Boolean ignoreDepartmentHasUsers,
                                        @Nullable Boolean ignoreDepartmentHasHoldings) {
}
