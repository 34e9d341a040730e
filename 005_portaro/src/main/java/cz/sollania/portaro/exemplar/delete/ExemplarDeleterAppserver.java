package cz.sollania.portaro.exemplar.delete;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Deletes exemplars through the appserver (call {@code /smaz_ex}, one per exemplar): the appserver
 * checks the exemplar's status and history (loans, exchange sets, supplied issues) unless the
 * command confirms ignoring them, and refuses with an error otherwise. Every exemplar is checked
 * before any is deleted, so a refusal leaves all of them as they were; the accepted exemplars are
 * then given the deletable status and saved through the exemplar saver.
 */
@RequiredArgsConstructor
public class ExemplarDeleterAppserver implements ExemplarDeleter {

    public static final String PATH = "/smaz_ex";

    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final Provider<ExemplarStatus> deletableExemplarStatusProvider;
    @NonNull private final Saver<EditedExemplar, Exemplar> exemplarSaver;
    @NonNull private final ObjectMapper xmlMapper;

    @Override
    public ActionResponse deleteExemplars(@NonNull ExemplarsDeletionCommand command) {
        ExemplarStatus deletableStatus = deletableExemplarStatusProvider.get();
        for (Exemplar exemplar : command.exemplars()) {
            var body = new ExemplarDeletionAppserverRequest(
                    exemplar.getId(),
                    command.currentAuth().getActiveUser().getId(),
                    command.ignoreNotDeletableExemplarStatus(),
                    command.ignoreExistingLoansHistory(),
                    command.ignoreExistingExchangeSetsHistory(),
                    command.ignoreExistingSuppliedIssuesHistory());
            mappingAppserver.call(XmlAppserverRequest.byPost(PATH, body, xmlMapper), NoOpAppserverResponseHandler.create());
        }
        for (Exemplar exemplar : command.exemplars()) {
            EditedExemplar editedExemplar = new EditedExemplar(exemplar, command.ctx(), command.currentAuth());
            editedExemplar.setStatus(deletableStatus);
            editedExemplar.setLastModificationDate(Instant.now());
            exemplarSaver.save(editedExemplar);
        }
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    @JacksonXmlRootElement(localName = "smaz_ex")
    public record ExemplarDeletionAppserverRequest(
            @JacksonXmlProperty(localName = "ID_EX") @NonNull Integer exemplarId,
            @JacksonXmlProperty(localName = "ID_UZIV") @NonNull Integer initiatorId,
            @JacksonXmlProperty(localName = "IGNORUJ_STATUS") boolean ignoreNotDeletableExemplarStatus,
            @JacksonXmlProperty(localName = "IGNORUJ_VYPUCKY") boolean ignoreExistingLoansHistory,
            @JacksonXmlProperty(localName = "IGNORUJ_VYMSOUB") boolean ignoreExistingExchangeSetsHistory,
            @JacksonXmlProperty(localName = "IGNORUJ_CISLA") boolean ignoreExistingSuppliedIssuesHistory
    ) {}
}
