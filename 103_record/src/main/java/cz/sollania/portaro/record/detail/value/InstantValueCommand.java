/*
 * Command carrying an instant to store in a field, together with the department context and the
 * user authentication it was issued under.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.time.Instant;

import lombok.NonNull;

public record InstantValueCommand(
      @NonNull Instant value,
      @NonNull Department ctx,
      @NonNull UserAuthentication currentAuth
    )

  implements ScalarFieldValueCommand<Instant>
{

  @Override
  public boolean equals(final Object o) {

      // Equality compares all three components, while hashCode uses only the value; equal commands
      // share a value, so the two stay consistent.
      return (o instanceof InstantValueCommand that) &&
             ctx.equals(that.ctx) &&
             value.equals(that.value) &&
             currentAuth.equals(that.currentAuth);
  }

  @Override
  public int hashCode() {

      return value.hashCode();
  }

  @Override
  public String toString() {

      return "InstantValueCommand[" + value + "]";
  }

}
