/*
 * Fetches the domain-level properties by querying the JPA entity repository for a service and user
 * id. It then turns the entity list into immutable UserServiceProperty values with the injected
 * list converter.
 */
package cz.sollania.portaro.auth.saml2.idp.prop;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class EntityDelegatingUserServicePropertyLoader implements UserServicePropertyLoader {

  /**
   * Both collaborators are required, and the Lombok constructor rejects null for either.
   */
  @NonNull
  private final UserServicePropertyEntityLoader userServicePropertyEntityLoader;

  @NonNull
  private final Converter<List<? extends UserServicePropertyEntity>, List<UserServiceProperty>> entitiesToUserServicePropertiesConverter;

  @Override
  public List<UserServiceProperty> getAllByServiceAndUserId(String service, Integer userId) {
    List<UserServicePropertyEntity> entities = userServicePropertyEntityLoader.getAllByServiceAndUserId(service, userId);
    return entitiesToUserServicePropertiesConverter.convert(entities);
  }
}
