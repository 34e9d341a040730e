/*
 * Builds a new persistence entity from the immutable property, copying id, user id, service, name
 * and value unchanged. Lombok's null check rejects a null argument.
 */
package cz.sollania.portaro.auth.saml2.idp.prop;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class UserServicePropertyToEntityConverter implements Converter<UserServiceProperty, UserServicePropertyEntity> {

  @Override
  public UserServicePropertyEntity convert(@NonNull UserServiceProperty userServiceProperty) {
    return new UserServicePropertyEntity(
            userServiceProperty.getId(),
            userServiceProperty.getUserId(),
            userServiceProperty.getService(),
            userServiceProperty.getName(),
            userServiceProperty.getValue()
    );
  }
}
