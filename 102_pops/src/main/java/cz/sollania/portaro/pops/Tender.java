/*
 * Wraps a TenderData record as a named, identified tender and works out its lifecycle phase from
 * the current time. Every date getter reads straight from the wrapped data. setDeleted writes back
 * into the same data object, so the wrapper and the data share one delete date. The testing
 * factories build tenders whose milestones are day offsets from now, placing them in a chosen
 * phase.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.IdSettable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.object.SoftDeletable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

public class Tender extends BasicNamedLabeledIdentified<Integer> implements SoftDeletable, IdSettable<Integer> {

    /**
     * The id and name are passed to the superclass once, at construction. The data object itself
     * is kept for all later reads.
     */
    public Tender(TenderData data) {
        super(data.getId(), data.getName());
        this.data = data;
    }

    /**
     * Each date calls Instant.now separately, so the offsets are measured from slightly different
     * instants. The constructor also receives 15 in the argument slot before the creator.
     */
    public static Tender testing(Integer id, int createDaysFromNow, int openDaysFromNow, int startDaysFromNow, int endDaysFromNow, int evaluationDaysFromNow, BasicUser creator) {
        return new Tender(new TenderData(
                id, null,
                Instant.now().plus(createDaysFromNow, ChronoUnit.DAYS),
                Instant.now().plus(openDaysFromNow, ChronoUnit.DAYS),
                Instant.now().plus(startDaysFromNow, ChronoUnit.DAYS),
                Instant.now().plus(endDaysFromNow, ChronoUnit.DAYS),
                Instant.now().plus(evaluationDaysFromNow, ChronoUnit.DAYS),
                null, 15, creator));
    }

    public static Tender testingOpenedButNotStarted(Integer id, BasicUser creator) {
        // Opened 60 days ago with a start 30 days ahead gives PHASE_OPENED.
        return testing(id, -90, -60, 30, 60, 90, creator);
    }

    public static Tender testingStarted(Integer id, BasicUser creator) {
        // The start was 30 days ago and the end is 30 days ahead, giving PHASE_STARTED.
        return testing(id, -90, -60, -30, 30, 60, creator);
    }

    public static Tender testingFinished(Integer id, BasicUser creator) {
        // The end was 30 days ago and the evaluation is 60 days ahead, giving PHASE_FINISHED.
        return testing(id, -120, -90, -60, -30, 60, creator);
    }

    private final TenderData data;

    /**
     * The numbers rise in time order, matching the order of the tender dates.
     */
    public static final int
            PHASE_CREATED = 1,
            PHASE_OPENED = 2,
            PHASE_STARTED = 3,
            PHASE_FINISHED = 4,
            PHASE_EVALUATED = 5;

    /**
     * A blank name falls back to the id, for example "#7".
     */
    public Text getText() {
        return Texts.ofNative(StringUtil.firstNotBlank(
                getName(),
                "#" + getId()
        ));
    }

    /**
     * Kde se zrovna poptávkové řízení nachází (PHASE_CREATED, PHASE_OPENED, PHASE_STARTED, PHASE_FINISHED, PHASE_EVALUATED)
     */
    @JsonIgnore
    public int getPhase() {
        // now is read once, so every comparison uses the same instant.
        Instant now = Instant.now();
        // Milestones are checked from latest to earliest, and the first date already passed wins.
        // Only the evaluation date may be null. isAfter is strict, so at the exact end instant the
        // phase is still PHASE_STARTED.
        if (getEvaluationDate() != null && now.isAfter(getEvaluationDate())) {
            return PHASE_EVALUATED;
        } else if (now.isAfter(getEndDate())) {
            return PHASE_FINISHED;
        } else if (now.isAfter(getStartDate())) {
            return PHASE_STARTED;
        } else if (now.isAfter(getOpenDate())) {
            return PHASE_OPENED;
        } else if (now.isAfter(getCreateDate())) {
            return PHASE_CREATED;
        } else {
            throw new IllegalStateException(String.format("Tender state is illegal - current time is before this tender (%s) create date (%s)", getId(), getCreateDate()));
        }
    }

    @JsonIgnore
    public boolean isAcceptingOffers() {
        // This calls getPhase, so it throws the same IllegalStateException for a tender whose
        // create date is still ahead.
        return getPhase() == PHASE_STARTED;
    }

    @JsonIgnore
    public boolean isAcceptingSignedAgreement() {
        return getPhase() == PHASE_STARTED;
    }


    /* DELEGATING METHODS */

    public Instant getCreateDate() {
        return data.getCreateDate();
    }

    public Instant getOpenDate() {
        return data.getOpenDate();
    }

    public Instant getStartDate() {
        return data.getStartDate();
    }

    public Instant getEndDate() {
        return data.getEndDate();
    }

    public Instant getEvaluationDate() {
        return data.getEvaluationDate();
    }

    /**
     * The stored delete date may be null, which comes out as an empty Optional.
     */
    public Optional<Instant> getDeleteDate() {
        return Optional.ofNullable(data.getDeleteDate());
    }

    public void setDeleted(Instant when) {
        data.setDeleteDate(when);
    }

    public int getDefaultDaysToSupply() {
        return data.getDefaultDaysToSupply();
    }

    public BasicUser getCreator() {
        return data.getCreator();
    }

}
