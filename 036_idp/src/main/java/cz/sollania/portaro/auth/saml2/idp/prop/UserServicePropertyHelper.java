package cz.sollania.portaro.auth.saml2.idp.prop;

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
  private final Saver<UserServiceProperty> userServicePropertySaver;

  @NonNull
  public String getPropertyOrCreateNew(@NonNull String service,
                                       @NonNull Integer userId,
                                       @NonNull String propertyName,
                                       @NonNull Supplier<String> newValueProvider) {
    List<UserServiceProperty> userProperties = userServicePropertyLoader.getAllByServiceAndUserId(service, userId);
    // If duplicates share a name, the first returned by the loader wins.
    Optional<UserServiceProperty> existing = userProperties.stream()
            .filter(userServiceProperty -> userServiceProperty.getName().equals(propertyName))
            .findFirst();
    if (existing.isPresent()) {
      return existing.get().getValue();
    }
    // A random UUID is assigned here, so two concurrent calls for the same name can each save a
    // separate property.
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
