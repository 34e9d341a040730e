package cz.sollania.portaro.record.deletion;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validace pozadavku na smazani jednotky zaznamu: souhlas se smazanim exemplaru je povinny, pokud
 * ma zaznam v oddeleni jednotky exemplare.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Constraint(validatedBy = RecordHoldingDeletionValidator.class)
public @interface RecordHoldingDeletionValid {

    String message() default "Record holding deletion is not valid";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Oznacuje pole, ktere validator muze (podle stavu zaznamu) udelat povinnym.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.RECORD_COMPONENT})
    @interface PotentiallyRequired {
    }
}
