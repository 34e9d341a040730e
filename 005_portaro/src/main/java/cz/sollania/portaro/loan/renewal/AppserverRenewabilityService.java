/*
 * Decides whether a loan can be renewed. It first checks the per-department enabled flag and the
 * loan state locally. Only for a lent loan does it ask the appserver, posting the same request
 * body that a renewal uses to the check path. A normal reply means renewable; an error reply means
 * not renewable, with the error message as the reason.
 */
package cz.sollania.portaro.loan.renewal;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanState;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Zda lze vypujcku prodlouzit, overi appserver (volani {@code /over_prodlouzeni} se stejnym telem
 * jako prodlouzeni); chybova odpoved znamena neprodlouzitelnost s duvodem z jejiho textu.
 */
@RequiredArgsConstructor
public class AppserverRenewabilityService implements RenewabilityService {

    public static final String PATH = "/over_prodlouzeni";

    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final RenewalAppserverRequestCreator requestCreator;
    /**
     * Defaults to enabled for every department and can be replaced through the setter.
     */
    @Setter @NonNull private ContextualProvider<Department, @NonNull Boolean> enabledProvider = ContextIgnoringContextualProvider.of(true);

    @Override
    public @NonNull Renewability getRenewability(@NonNull RenewabilityCommand command) {
        if (!enabledProvider.getOn(command.ctx())) {
            // A disabled renewal returns a localized reason and makes no appserver call.
            return Renewability.notRenewable(Texts.ofMessageCoded("loan.ProdlouzeniNeniPovoleno"));
        }
        if (command.loan().getState() != LoanState.LENT) {
            // Any state other than LENT is refused with a null reason and without an appserver
            // call.
            return Renewability.notRenewable(null);
        }
        XmlAppserverRequest request = XmlAppserverRequest.byPost(PATH, requestCreator.create(command), xmlMapper);
        // The error handler turns the appserver's error message into a native text reason instead
        // of throwing.
        return mappingAppserver.call(request,
                xml -> Renewability.renewable(),
                (errorNumber, errorMessage, xml, chain) -> Renewability.notRenewable(Texts.ofNative(errorMessage)));
    }
}
