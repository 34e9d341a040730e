package cz.sollania.portaro.event;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Načítání řádků tabulky event (implementaci vytváří JPA repository factory).
 */
public interface EventEntityLoader extends JpaRepository<EventEntity, UUID> {

    Optional<EventEntity> findFirstByCodeAndDepartmentIdOrderByCreateDateDesc(String code, Integer departmentId);
}
