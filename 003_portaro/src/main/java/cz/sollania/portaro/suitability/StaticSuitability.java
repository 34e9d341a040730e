/*
 * A suitability whose value is fixed when it is built.
 */
package cz.sollania.portaro.suitability;

import lombok.NonNull;

public record StaticSuitability<SUBJ>(@NonNull SUBJ subject, @NonNull Double value) implements Suitability<SUBJ> {

}
