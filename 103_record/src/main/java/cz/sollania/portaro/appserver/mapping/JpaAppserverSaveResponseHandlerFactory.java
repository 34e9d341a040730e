/*
 * Builds a save response handler for a JPA entity, taking the table name and the single id column
 * name from Hibernate metadata so the handler can read the generated id and convert it from text
 * with the given converter.
 */
package cz.sollania.portaro.appserver.mapping;

import cz.sollania.portaro.appserver.dml.HibernateMetadataExtractor;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Save response handlers taking the generated id of a JPA entity's table and id column.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class JpaAppserverSaveResponseHandlerFactory {

    public static <ID> AppserverSaveResponseHandler<ID> forAnyIdentifier(@NonNull HibernateMetadataExtractor metadata,
                                                                         @NonNull Class<?> entityClass,
                                                                         @NonNull Converter<String, ID> stringToIdConverter) {
        List<String> idColumns = metadata.getIdColumnNames(entityClass);
        // Any count other than one fails here, including an entity with no id column at all.
        if (idColumns.size() != 1) {
            throw new IllegalArgumentException("Entity %s has composite id, generated id cannot be taken".formatted(entityClass.getSimpleName()));
        }
        return new AppserverSaveResponseHandler<>(metadata.getTableName(entityClass), idColumns.getFirst(), stringToIdConverter);
    }
}
