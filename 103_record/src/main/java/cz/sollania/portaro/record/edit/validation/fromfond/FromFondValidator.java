/*
 * Checks that a record belongs to one of the fonds allowed by a FromFond annotation; the record
 * may be given as a UUID, a Record or a RecordIdFondPair. initialize resolves the named provider
 * bean and caches the allowed fonds, so it must run before isValid. isValid then tests fond
 * membership, loading the record first when only its UUID is given, and on failure exposes the
 * allowed fonds as the validFonds message parameter.
 */
package cz.sollania.portaro.record.edit.validation.fromfond;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.hibernate.validator.constraintvalidation.HibernateConstraintValidatorContext;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;

@RequiredArgsConstructor
public
class FromFondValidator implements ConstraintValidator<FromFond, Object> {

    @NonNull
    private final BeanFactory applicationContext;
    @NonNull
    private final FondInheritanceLoader enabledFondInheritanceLoader;
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;

    /**
     * Set once by initialize and read by every isValid call.
     */
    private Set<Fond> validFonds;

    @Override
    public void initialize(FromFond constraintAnnotation) {
        final String fondProviderBeanName = constraintAnnotation.fondProviderBean();
        final Provider<?> fondProvider = loadFondProviderBean(fondProviderBeanName);
        this.validFonds = loadValidFonds(fondProvider, constraintAnnotation.strictlySpecifiedFond());
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        // Null is reported as a violation, so the constraint also works as a not-null check.
        if(value == null){
            return false;
        }
        boolean valid = switch (value) {
            case final UUID id -> validateUuid(id);
            case final Record r -> validateRecord(r);
            case final RecordIdFondPair fondedId -> validFonds.contains(fondedId.fond());
            // An unsupported type is a usage error rather than a violation, so it throws instead
            // of returning false.
            default -> throw new IllegalArgumentException(
                    "Unsupported type: %s".formatted(value.getClass().getSimpleName())
            );
        };
        // This fills the {validFonds} placeholder in the annotation's default message, and it is
        // only done for failures.
        if (!valid) {
            context
                    .unwrap(HibernateConstraintValidatorContext.class)
                    .addMessageParameter("validFonds", validFonds);
        }
        return valid;
    }

    private boolean validateRecord(Record record) {
        return validFonds.contains(record.getFond());
    }

    private boolean validateUuid(UUID uuid) {
        final Record record = nonDetailedRichRecordLoader.getById(uuid);
        return validateRecord(record);
    }

    private Provider<?> loadFondProviderBean(String fondProviderBeanName){
        final var bean = applicationContext.getBean(fondProviderBeanName);
        // A bean that is not a Provider fails fast with Spring's type-mismatch exception, which
        // reports the bean's actual type.
        if(!(bean instanceof Provider<?>)){
            throw new BeanNotOfRequiredTypeException(
                    fondProviderBeanName,
                    Provider.class,
                    Objects.requireNonNull(applicationContext.getType(fondProviderBeanName))
            );
        }
        return (Provider<?>) bean;
    }

    /**
     * @param strictlySpecifiedFond property that defines whether to include child fonds of the one returned by the provided provider.
     */
    private Set<Fond> loadValidFonds(Provider<?> fondProvider, boolean strictlySpecifiedFond) {
        final var o = Objects.requireNonNull(fondProvider.get());
        if(o instanceof Fond fond){
            // Strict mode allows only the provided fond. Otherwise the allowed set is copied from
            // whatever the inheritance loader returns for that fond.
            return strictlySpecifiedFond
                    ? Set.of(fond)
                    : Set.copyOf(enabledFondInheritanceLoader.getThisAndChildren(fond));
        }
        // A provider that yields anything other than a Fond makes initialization fail here.
        throw new ClassCastException("Tried to load Fond but got: %s".formatted(o.getClass()));
    }

}
