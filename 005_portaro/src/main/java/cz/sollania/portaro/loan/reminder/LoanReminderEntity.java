package cz.sollania.portaro.loan.reminder;

import cz.sollania.portaro.commons.object.BasicIdentified;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.time.Instant;

import lombok.Generated;
import lombok.Getter;

@Entity
@Table(
        name = "upominky"
)
@AttributeOverrides({
        @AttributeOverride(
                name = "id",
                column = @Column(
                        name = "fk_vypuc"
                )
        )
})
@Getter
public class LoanReminderEntity extends BasicIdentified<Integer> {

    @NotNull
    @Column(name = "cis_upom")
    private Integer number;

    @NotNull
    @Column(name = "dat_gen")
    private Instant generationDate;

    @Column(name = "dat_tisk")
    private Instant sentDate;

    @Generated
    protected LoanReminderEntity() {
    }
}
