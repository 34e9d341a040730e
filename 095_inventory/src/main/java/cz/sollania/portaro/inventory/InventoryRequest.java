package cz.sollania.portaro.inventory;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Data of an inventory as entered when creating or editing it: its scope (locations, fond,
 * department, signature and access number ranges, issues) and the planned date.
 */
public record InventoryRequest(
        @NotBlank String name,
        @NotNull Department department,
        @Nullable List<Location> locations,
        @Nullable Fond fond,
        @Nullable LocalDate date,
        @Nullable Boolean includeIssues,
        @Nullable String signaturePrefix,
        @Nullable String lastSignature,
        @Nullable String firstAccessNumber,
        @Nullable String lastAccessNumber
) {}
