/*
 * Lends an external resource by posting an "extern_vypuc" XML request to the appserver and then
 * building a localized success message for the reader. lend checks that the requester is a reader,
 * builds the request tag from the command and calls the mapping service. Appserver errors go to an
 * error handler that receives the command and the errorHandlers map of numeric error codes. Only
 * after that call returns does lend load the ExternalLoanRecord, whose type selects the success
 * message in getSuccessRichText.
 */
package cz.sollania.portaro.loan.extern;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.handler.ConcreteErrorHandler;
import cz.sollania.portaro.appserver.handler.HandlerFindingOrChainingAppserverErrorHandler;
import cz.sollania.portaro.appserver.handler.ThrowingErrorHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.appserver.oxm.AppserverTag;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

/**
 * Implements local appserver call to external API handle call via mapping service.
 */
@RequiredArgsConstructor
@SuppressWarnings({"checkstyle:MultipleStringLiterals", "checkstyle:MagicNumber"})
public class AppserverExternalLendingService implements ExternalLendingService {

    // The same text is also the root tag name built in lend.
    public static final String PATH = "/extern_vypuc";

    // Keys are appserver error codes, each paired with a handler built from a message code.
    // Because the field has an initializer, Lombok leaves it out of the generated constructor.
    // Map.of rejects duplicate keys, so a repeated code fails when the class is instantiated.
    @NonNull
    private final Map<Integer, ConcreteErrorHandler<ExternalLendingCommand, ?>> errorHandlers = Map.of(
            1, new ThrowingErrorHandler("commons.chyba"),
            2, new ThrowingErrorHandler("extZdroje.NepodporovanyTyp"),
            3, new ThrowingErrorHandler("extZdroje.CtenarNemaNastavenyEmail"),
            4, new ThrowingErrorHandler("extZdroje.ServerovyAPlatnyCasSeLisi"),
            5, new ThrowingErrorHandler("extZdroje.NepodariloSeZapsatVypujcku"),
            6, new ThrowingErrorHandler("extZdroje.NenastavenaKategorieVypujcky"),
            7, new ThrowingErrorHandler("extZdroje.KategorieVypujckyACtenareZkazujePujceni"),
            8, new ThrowingErrorHandler("extZdroje.PrekrocenLimitVypujcek"),
            9, new ThrowingErrorHandler("extZdroje.CtenarJeBlokovanNeboDluzi"),
            10, new ThrowingErrorHandler("extZdroje.JizMatePujceno")
    );

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final ByIdLoadable<ExternalLoanRecord, Integer> externalLoanResourceLoader;

    @Override
    public ExternalLendingResult lend(ExternalLendingCommand command) {
        // Users without ReaderRole get an IllegalStateException here, before any request is sent.
        Assert.state(command.requester().hasRole(ReaderRole.class), "Požadavek mohou volat jen přihlášení čtenáři");
        // The requester and department objects are passed to addChild as they are, next to the
        // record id.
        AppserverTag elem = AppserverTag.group("extern_vypuc")
                .addChild("ID_EXTERNI_ZDROJE", command.externalLoanRecordId())
                .addChild("ID_CTEN", command.requester())
                .addChild("PUJCOVNA", command.department());
        // The response body is ignored by the no-op handler. Failures are routed through the error
        // handler with the command, so the code below runs only if this call returns normally.
        mappingAppserver.call(XmlAppserverRequest.byPost(PATH, elem),
                NoOpAppserverResponseHandler.create(),
                new HandlerFindingOrChainingAppserverErrorHandler(command, errorHandlers)
        );

        // The record is loaded only after a lend that returned normally, because its type picks
        // the message below.
        ExternalLoanRecord loanResource = externalLoanResourceLoader.getById(command.externalLoanRecordId());

        return new ExternalLendingResult(getSuccessRichText(command, loanResource));
    }

    // A switch on the String type compares with equals. For example, type "FLEXIBOOKS" yields
    // message code "loan.flexibooks.NaEmailXObdrzitePoukaz", with the requester's email as its
    // single argument. Any unlisted type falls to a plain native text that names the type and the
    // email.
    private Text getSuccessRichText(ExternalLendingCommand command, ExternalLoanRecord loanRecord) {
        return switch (loanRecord.getType()) {
            case ExternalLoanRecord.TYPE_EREADING -> Texts.ofArgumentedMessageCoded("loan.ereading.VypujckaProvedenaNaEmailX",
                    new Object[] { command.requester().getEmail() });
            case ExternalLoanRecord.TYPE_FLEXIBOOKS -> Texts.ofArgumentedMessageCoded("loan.flexibooks.NaEmailXObdrzitePoukaz",
                    new Object[] { command.requester().getEmail() });
            case ExternalLoanRecord.TYPE_LEVNAKNIHOVNA -> Texts.ofArgumentedMessageCoded("loan.levnaknihovna.NaEmailXObdrzitePoukaz",
                    new Object[] { command.requester().getEmail() });
            default -> Texts.ofNative("Loan (unknown type %s) was sent to email %s"
                    .formatted(loanRecord.getType(), command.requester().getEmail()));
        };
    }
}
