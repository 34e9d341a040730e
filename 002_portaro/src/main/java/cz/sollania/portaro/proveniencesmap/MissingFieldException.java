/*
 * Unchecked exception that pairs a message with the FieldId of a missing field, which getFieldId
 * returns to handlers.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.record.detail.FieldId;

import lombok.NonNull;

public class MissingFieldException extends RuntimeException {

   private final FieldId fieldId;

   public MissingFieldException(@NonNull FieldId fieldId, String message) {
      super(message);
      this.fieldId = fieldId;
   }

   public FieldId getFieldId() {
      return fieldId;
   }
}
