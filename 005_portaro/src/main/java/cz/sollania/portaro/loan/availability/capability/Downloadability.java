package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.commons.web.Link;

import java.util.List;

import lombok.NonNull;

/**
 * Dokument lze stáhnout (má odkazy na digitální verzi).
 */
public record Downloadability(
        @NonNull List<Link> links
) implements Capability {

    @Override
    public String getName() {
        return "downloadability";
    }
}
