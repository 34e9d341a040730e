/*
 * Declares the search parameters specific to reminders, which the id search loader reads from its
 * parameter map to filter by reminder type and to decide whether reminders already sent are
 * returned.
 */
package cz.sollania.portaro.loan.reminder;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;

import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

public class LoanReminderConstants {

    public static class SearchParams implements SearchParamsConstants {
        /**
         * Its datatype is a list of numbers, but its Java type is a list of LoanReminderType, and
         * the raw cast adapts the factory result to that generic type.
         */
        public static final JavatypedDatatypedProperty<List<LoanReminderType>> LOAN_REMINDER_TYPE = (JavatypedDatatypedProperty)PropertyFactory.ofSearchProperty("loanReminderType", Texts.ofMessageCoded("loan.reminder.ReminderType"), Datatype.listOf(CoreConstants.Datatype.NUMBER), TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(LoanReminderType.class)));
        /**
         * The loader treats an absent or false value as excluding reminders that have a sent date.
         */
        public static final JavatypedDatatypedProperty<Boolean> SENT_INCLUDED = (JavatypedDatatypedProperty)PropertyFactory.ofSearchProperty("sentIncluded", Texts.ofMessageCoded("loan.reminder.IncludeSent"), CoreConstants.Datatype.BOOLEAN, TypeDescriptor.valueOf(Boolean.class));
    }

}
