/*
 * Binds one page of loaned items in an extension namespace, with the page number, the last page
 * number and the items; Lombok generates the accessors.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "LoanedItemsHistory", namespace = "https://ncip.knihovny.cz/ILSDI/ncip/2015/extensions")
public class LoanedItemsHistory {

        /**
         * Boxed, so a missing Page element leaves null rather than 0.
         */
        @Getter
        @Setter
	@XmlElement(name = "Page", required = true, namespace = "https://ncip.knihovny.cz/ILSDI/ncip/2015/extensions")
	protected Integer page;

        @Getter
        @Setter
	@XmlElement(name = "LastPage", required = true, namespace = "https://ncip.knihovny.cz/ILSDI/ncip/2015/extensions")
	protected Integer lastPage;

        /**
         * Starts empty rather than null, so a page with no LoanedItem elements still gives a list;
         * the setter may replace it.
         */
        @Getter
        @Setter
	@XmlElement(name = "LoanedItem")
	protected List<LoanedItem> loanedItem = new ArrayList<>();
}
