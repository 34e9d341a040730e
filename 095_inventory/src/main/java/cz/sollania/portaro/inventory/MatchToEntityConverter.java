/*
 * A Match is flattened into a MatchEntity. A missing previous inventory becomes 0, the same "none"
 * value that MatchFinder and MatchByInventoryDeleter write to posl_revi. A missing custom value
 * becomes null.
 */
package cz.sollania.portaro.inventory;

import org.springframework.core.convert.converter.Converter;

/**
 * Maps a match back to its pol_revi row; codebook references are stored as their ids in text form.
 */
public class MatchToEntityConverter implements Converter<Match, MatchEntity> {

    @Override
    public MatchEntity convert(final Match match) {
        // Location, loan category, thematic group and exemplar status are dereferenced without
        // null checks, so a match must carry all of them. Location and status ids are stored as
        // text, so id 5 becomes "5".
        return new MatchEntity(
                match.id(),
                match.inventory().getId(),
                match.previousInventory() == null ? 0 : match.previousInventory().getId(),
                match.record().getKindedId(),
                match.exemplar().getId(),
                match.matchState().getId(),
                match.barCode(),
                match.signature(),
                match.accessNumber(),
                String.valueOf(match.location().getId()),
                match.loanCategory().getId(),
                match.thematicGroup().getId(),
                String.valueOf(match.exemplarStatus().getId()),
                match.customValue() == null ? null : match.customValue().getId(),
                match.chunksDelta()
        );
    }
}
