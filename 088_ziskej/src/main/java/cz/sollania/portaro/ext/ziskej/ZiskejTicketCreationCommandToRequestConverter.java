/*
 * Builds the outgoing ticket creation request from a creation command, fixing the ticket type to
 * MVS and the document data source to AUTO. The document id, dedup ids, reader note and obtain
 * deadline are copied across unchanged.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.ext.ziskej.json.TicketCreationZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketTypeZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketDocDataSource;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ZiskejTicketCreationCommandToRequestConverter
    implements Converter<ZiskejTicketCreationCommand, TicketCreationZiskejRequest> {
  @NonNull
  @Override
  public TicketCreationZiskejRequest convert(@NonNull ZiskejTicketCreationCommand command) {
    // The argument order must match the request's constructor, and the two constants do not depend
    // on the command.
    return new TicketCreationZiskejRequest(
        TicketTypeZiskejResponse.MVS,
        ZiskejTicketDocDataSource.AUTO,
        command.documentCpkId(),
        command.documentCpkDedupIds(),
        command.readerNote(),
        command.requesterObtainDeadlineDate()
    );
  }
}
