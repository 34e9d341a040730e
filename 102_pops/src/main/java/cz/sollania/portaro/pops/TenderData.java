/*
 * Holds a tender's id, name, lifecycle timestamps, default supply days and creator as a value that
 * Jackson builds through the annotated constructor, with Lombok generating the getters; once
 * built, only the deletion timestamp can change.
 */
package cz.sollania.portaro.pops;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.BasicNamedIdentified;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

@Getter
public class TenderData extends BasicNamedIdentified<Integer> {

    private final Instant createDate;
    private final Instant openDate;
    private final Instant startDate;
    private final Instant endDate;
    private final Instant evaluationDate;
    /**
     * This is the only non-final field and the only one with a Lombok setter, so a tender can be
     * marked deleted without rebuilding it.
     */
    @Setter
    private Instant deleteDate;
    private final int defaultDaysToSupply;
    private final BasicUser creator;

    public TenderData(@JsonProperty("id") Integer id, @JsonProperty("name") String name,
                      @JsonProperty("createDate") Instant createDate, @JsonProperty("openDate") Instant openDate,
                      @JsonProperty("startDate") Instant startDate, @JsonProperty("endDate") Instant endDate,
                      @JsonProperty("evaluationDate") Instant evaluationDate, @JsonProperty("deleteDate") Instant deleteDate,
                      @JsonProperty("defaultDaysToSupply") int defaultDaysToSupply, @JsonProperty("creator") BasicUser creator) {
        // The id and name are handed to the superclass rather than stored here.
        super(id, name);
        this.createDate = createDate;
        this.openDate = openDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.evaluationDate = evaluationDate;
        this.deleteDate = deleteDate;
        this.defaultDaysToSupply = defaultDaysToSupply;
        this.creator = creator;
    }

}
