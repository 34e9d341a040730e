package cz.sollania.portaro.finance;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraints.Min;

import java.math.BigDecimal;

/**
 * {@link Min} on a {@link Price} (e.g. the price of an exemplar or an offer) bounds its amount;
 * registered in META-INF/services/jakarta.validation.ConstraintValidator.
 */
public class PriceMinValidator implements ConstraintValidator<Min, Price> {

    private BigDecimal min;

    @Override
    public void initialize(Min constraint) {
        min = BigDecimal.valueOf(constraint.value());
    }

    @Override
    public boolean isValid(Price price, ConstraintValidatorContext context) {
        return price == null || price.amount().compareTo(min) >= 0;
    }
}
