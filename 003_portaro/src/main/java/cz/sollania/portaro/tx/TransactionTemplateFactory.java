/*
 * Builds Spring TransactionTemplate instances from an immutable set of settings: the manager, the
 * readonly flag, the propagation and the isolation level. A caller starts from
 * ofDefaultPropagationNotReadonly and narrows the settings with the public with-methods, each of
 * which returns a new factory and leaves the receiver unchanged. get then copies the current
 * settings into a new template on every call.
 */
package cz.sollania.portaro.tx;

import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;
import lombok.experimental.FieldDefaults;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

import static lombok.AccessLevel.PRIVATE;

@FieldDefaults(level = PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@With(PRIVATE)
public class TransactionTemplateFactory implements Supplier<TransactionTemplate> {

    @NonNull
    PlatformTransactionManager transactionManager;
    boolean readonly;
    int propagation;
    int isolationLevel;

    public static TransactionTemplateFactory ofDefaultPropagationNotReadonly(@NonNull PlatformTransactionManager transactionManager) {
        // Starts with required propagation and not readonly; the isolation value is passed to
        // setIsolationLevel unchanged in get.
        return new TransactionTemplateFactory(transactionManager, false, TransactionDefinition.PROPAGATION_REQUIRED, -1);
    }

    /**
     * Asking for a setting the factory already has throws rather than returning an equal copy; for
     * example, calling withReadonly twice throws IllegalStateException on the second call.
     */
    public TransactionTemplateFactory withRequiresNewPropagation() {
        if (propagation == TransactionDefinition.PROPAGATION_REQUIRES_NEW) {
            throw new IllegalStateException("Transaction template factory is already for requires-new propagation");
        }
        // withPropagation is the private Lombok-generated copy method; because the fields are
        // final, the receiver keeps its old propagation.
        return withPropagation(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    public TransactionTemplateFactory withReadonly() {
        if (readonly) {
            throw new IllegalStateException("Transaction template factory is already for readonly");
        }
        return withReadonly(true);
    }

    public TransactionTemplateFactory withSerializableIsolation() {
        if (isolationLevel == TransactionDefinition.ISOLATION_SERIALIZABLE) {
            throw new IllegalStateException("Transaction template factory has already serializable isolation level");
        }
        return withIsolationLevel(TransactionDefinition.ISOLATION_SERIALIZABLE);
    }

    @Override
    public TransactionTemplate get() {
        // A new template is built on each call, so changing settings on one template does not
        // affect the factory or any other template it returned.
        var transactionTemplate = new TransactionTemplate(transactionManager);
        transactionTemplate.setReadOnly(readonly);
        transactionTemplate.setPropagationBehavior(propagation);
        transactionTemplate.setIsolationLevel(isolationLevel);
        return transactionTemplate;
    }
}
