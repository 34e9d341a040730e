/*
 * Builds an NCIP LoanedItem from a loan for the current department and user. It loads the detailed
 * record behind the loan's document and uses that record's name as the title. When they exist, it
 * also adds the exemplar converted to an item ID and the due date as an XML calendar. The
 * extension block always carries the record's bibliographic description. For a loan in the LENT
 * state, the extension also carries a RenewalNotPermitted marker when the renewability service
 * reports the loan as not renewable.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.renewal.Renewability;
import cz.sollania.portaro.loan.renewal.RenewabilityCommand;
import cz.sollania.portaro.loan.renewal.RenewabilityService;
import cz.sollania.portaro.ncip.XmlUtil;
import cz.sollania.portaro.ncip.schema.BibliographicDescription;
import cz.sollania.portaro.ncip.schema.Ext;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.LoanedItem;
import cz.sollania.portaro.ncip.schema.RenewalNotPermitted;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.document.DocumentLoader;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

/**
 * Lombok makes every field private and final and generates a constructor over them;
 * ConstructorProperties names the parameters in field order so they can be bound by name.
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"detailedDocumentLoader", "exemplarToItemIdConverter",
        "renewabilityService", "documentToBibliographicDescriptionConverter"}))
public class LoanToNcipLoanConverter {
    
    @NonNull DocumentLoader detailedDocumentLoader;
    @NonNull Converter<Exemplar, ItemId> exemplarToItemIdConverter;
    @NonNull RenewabilityService renewabilityService;
    @NonNull Converter<Record, BibliographicDescription> documentToBibliographicDescriptionConverter;
    
    public LoanedItem convert(Loan loan, Department currentDepartment, UserAuthentication currentAuth) {
        LoanedItem ncipItem = new LoanedItem();

        // The detailed record is loaded once here and reused for both the title and the
        // bibliographic description below.
        Record detailedDocument = detailedDocumentLoader.getDetailed(loan.getDocument());

        ncipItem.setTitle(detailedDocument.getName());

        if (loan.getExemplar() != null) {
            ncipItem.setItemId(exemplarToItemIdConverter.convert(loan.getExemplar()));
        }

        if (loan.getDueDate().isPresent()) {
            ncipItem.setDateDue(XmlUtil.toXmlGregorianCalendar(loan.getDueDate().get()));
        }
        
        // Ext must be set before getExt() is called below, because both extension entries are
        // added to its list.
        ncipItem.setExt(new Ext());
        
        BibliographicDescription bibliographicDescription = documentToBibliographicDescriptionConverter.convert(detailedDocument);
        ncipItem.getExt().getAny().add(bibliographicDescription);
        
        //renewal not permitted
        if (loan.getState() == LoanState.LENT){
            // Only LENT loans are checked, so no marker is added for any other state even if
            // renewal would be refused. The same department is passed for both department
            // arguments of the command.
            Renewability renewability = renewabilityService.getRenewability(new RenewabilityCommand(loan, currentDepartment, currentDepartment, currentAuth));
            if (!renewability.isRenewable()){
                RenewalNotPermitted renewalNotPermitted = new RenewalNotPermitted();
                ncipItem.getExt().getAny().add(renewalNotPermitted);
            }
        }
        
        return ncipItem;
    }

}
