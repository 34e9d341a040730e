/*
 * Spring Data repository for the entity table. The method name lets Spring Data derive a query
 * that matches both service and user id exactly.
 */
package cz.sollania.portaro.auth.saml2.idp.prop;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserServicePropertyEntityLoader extends JpaRepository<UserServicePropertyEntity, UUID> {

  List<UserServicePropertyEntity> getAllByServiceAndUserId(@NonNull String service,
                                                           @NonNull Integer userId);
}
