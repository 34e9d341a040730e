package cz.sollania.portaro.exemplar.edit;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ExemplarEntityRepository extends JpaRepository<ExemplarEntity, Integer> {

    /**
     * Greatest order of the record's exemplars; empty when the record has none with an order.
     */
    @Query("select max(e.order) from ExemplarEntity e where e.recordId = :recordId")
    Optional<Integer> findMaxOrderByRecordId(@Param("recordId") UUID recordId);
}
