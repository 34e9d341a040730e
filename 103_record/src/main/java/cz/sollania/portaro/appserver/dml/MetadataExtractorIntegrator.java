/*
 * Holds a single shared instance that Hibernate calls while it builds its session factory.
 * integrate stores the mapping metadata in a volatile field so other threads see it, and
 * getMetadata hands it out or throws until that has happened. disintegrate leaves the stored
 * metadata in place.
 */
package cz.sollania.portaro.appserver.dml;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.hibernate.boot.Metadata;
import org.hibernate.boot.spi.BootstrapContext;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

/**
 * Hibernate integrator (registered by "hibernate.integrator_provider") keeping the mapping metadata
 * of the built session factory, so table writes can be generated from entities.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MetadataExtractorIntegrator implements Integrator {

    /**
     * The private constructor keeps every caller on this one instance.
     */
    public static final MetadataExtractorIntegrator INSTANCE = new MetadataExtractorIntegrator();

    private volatile Metadata metadata;

    @Override
    public void integrate(Metadata metadata, BootstrapContext bootstrapContext, SessionFactoryImplementor sessionFactory) {
        this.metadata = metadata;
    }

    @Override
    public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
    }

    public @NonNull Metadata getMetadata() {
        // Null means integrate has not yet run on this instance.
        if (metadata == null) {
            throw new IllegalStateException("Hibernate metadata not yet available (session factory not built)");
        }
        return metadata;
    }
}
