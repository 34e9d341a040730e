package cz.sollania.portaro.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.constraints.Min;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * {@link Min} on a price (as on the price of an exemplar) bounds its amount; the validator is found
 * by bean validation through its service registration.
 */
class PriceMinValidatorTest {

    private record Priced(@Min(0) Price price) {}

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
    private final Currency crowns = new Currency("CZK", "Kč");

    @Test
    void aPriceBelowTheMinimumIsRefusedAndNoPriceOrAZeroPricePasses() {
        assertEquals(1, validator.validate(new Priced(new Price(new BigDecimal("-0.50"), crowns))).size());
        assertEquals(0, validator.validate(new Priced(new Price(BigDecimal.ZERO, crowns))).size());
        assertEquals(0, validator.validate(new Priced(null)).size());
    }
}
