/*
 * Immutable number editor options holding whether decimals are allowed and the step size, with
 * null meaning unset.
 */
package cz.sollania.portaro.form.editor2.number;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.Value;
import lombok.With;

@Value
@With
public class NumberValueEditorOptions implements ValueEditorOptions
{
    /**
     * Both values are null, so getDecimal and getStep return empty.
     */
    public static NumberValueEditorOptions getEmptyOptions(){return new NumberValueEditorOptions(null, null);}

    /**
     * Desetinne cislo na dve mista (krok 0.01), napr. castky.
     */
    public static NumberValueEditorOptions getDecimal2Options(){return new NumberValueEditorOptions(true, 0.01);}

    /**
     * The getters below wrap these in Optional rather than giving them defaults here.
     */
    Boolean decimal;
    Double step;

    public Optional<Boolean> getDecimal()
    {
        return Optional.ofNullable(decimal);
    }

    public Optional<Double> getStep()
    {
        return Optional.ofNullable(step);
    }
}
