/*
 * Reads and lazily creates per-user, per-service name/value properties through an injected loader
 * and saver. A lookup loads every property the user has for one service and takes the first entry
 * whose name matches. A new property is created only when that lookup finds nothing.
 */
package cz.sollania.portaro.user.prop;

import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServicePropertyLoader;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class UserServicePropertyHelper {

  public static final String SERVICE_GLOBAL = "global";

  @NonNull
  private final UserServicePropertyLoader userServicePropertyLoader;

  @NonNull
  private final Saver<UserServiceProperty, ?> userServicePropertySaver;

  /**
   * Value of the user's property of the service, if the user has it.
   */
  public Optional<String> getProperty(@NonNull String service, @NonNull Integer userId, @NonNull String propertyName) {
    // Filtering happens in memory after the whole service/user list is loaded. If two entries
    // share a name, the first in the loader's order wins. An empty list gives Optional.empty().
    return userServicePropertyLoader.getAllByServiceAndUserId(service, userId).stream()
            .filter(userServiceProperty -> userServiceProperty.getName().equals(propertyName))
            .map(UserServiceProperty::getValue)
            .findFirst();
  }

  @NonNull
  public String getPropertyOrCreateNew(@NonNull String service,
                                       @NonNull Integer userId,
                                       @NonNull String propertyName,
                                       @NonNull Supplier<String> newValueProvider) {
    List<UserServiceProperty> userProperties = userServicePropertyLoader.getAllByServiceAndUserId(service, userId);
    Optional<UserServiceProperty> existing = userProperties.stream()
            .filter(userServiceProperty -> userServiceProperty.getName().equals(propertyName))
            .findFirst();
    // An existing value is returned unchanged, so newValueProvider runs only when the property is
    // missing.
    if (existing.isPresent()) {
      return existing.get().getValue();
    }
    // Each new property gets a random UUID id. The supplier must not return null, because
    // UserServiceProperty rejects null fields.
    UserServiceProperty newProperty = new UserServiceProperty(
            UUID.randomUUID(),
            userId,
            service,
            propertyName,
            newValueProvider.get()
    );
    userServicePropertySaver.save(newProperty);
    return newProperty.getValue();
  }
}
