/*
 * Mutable reader category whose id and name are required and whose limits, fee, duration and flags
 * stay null until set through the setters. Equality and hashing use the id alone, so
 * ReaderRole.hasCategory matches a role's category by code even when the two instances carry
 * different names or limits.
 */
package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Ctenarska kategorie (def_ctenkat), shodna podle id.
 */
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ReaderCategory implements LabeledIdentified<String>, IdSettable<String> {

    @EqualsAndHashCode.Include
    @NonNull String id;
    @NonNull String name;
    @Nullable Integer loanCountLimit;
    @Nullable Integer reservationsCountLimit;
    @Nullable Integer registrationDurationMonths;
    @Nullable BigDecimal registrationFee;
    @Nullable Boolean lendingAllowed;
    @Nullable Boolean remindingActive;
    @Nullable Boolean groupable;

    public ReaderCategory(@NonNull String id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public Text getText() {
        return Texts.ofNative(name);
    }

    @Override
    public String toString() {
        return "ReaderCategory " + id;
    }
}
