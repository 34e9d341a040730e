package cz.sollania.portaro.loan.availability.appserver;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.availability.timeslot.SlotNonCapableReason;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Element {@code <visit_order>} slotu: zda lze na slotu objednat prezenční výpůjčku na dané pobočce,
 * proč ne, a kterými exempláři.
 */
public record VisitOrderCapabilityAppserverData(
        boolean capable,
        @Nullable SlotNonCapableReason nonCapableReason,
        @NonNull Department department,
        @NonNull List<CapabilityExemplarAppserverData> exemplars
) {}
