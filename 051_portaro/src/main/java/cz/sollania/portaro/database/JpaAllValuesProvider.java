package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Vsechny entity tabulky pres JPA repozitar.
 */
@RequiredArgsConstructor
public class JpaAllValuesProvider<E> implements AllValuesProvider<E> {

    @NonNull private final SimpleJpaRepository<E, ?> repository;

    @Override
    public List<E> getAll() {
        return repository.findAll();
    }
}
