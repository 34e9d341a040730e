package cz.sollania.portaro.ncip;

import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import lombok.SneakyThrows;
import lombok.val;

/**
 * Nástroje pro XML.
 */
public class XmlUtil {

    /**
     * Převod z Java 8 LocalDate na XMLGregorianCalendar přirozeně v systémovém timezone.
     *
     * @param date LocalDate datum.
     * @return XMLGregorianCalendar XMLGregorianCalendar instance.
     */
    public static XMLGregorianCalendar toXmlGregorianCalendar(LocalDate date) {
        // Uses the JVM default zone, so the same date can map to a different instant on hosts
        // configured with different zones.
        return toXmlGregorianCalendar(date, ZoneId.systemDefault());
    }

    /**
     * Převod z Java 8 LocalDate na XMLGregorianCalendar a konkrétní časovou zónou.
     *
     * @param date     LocalDate datum.
     * @param timeZone ZoneId časová zóna.
     * @return XMLGregorianCalendar XMLGregorianCalendar instance.
     */
    public static XMLGregorianCalendar toXmlGregorianCalendar(LocalDate date,
                                                              ZoneId timeZone) {
        // Midnight at the start of the day in the given zone is taken as the instant, and the
        // calendar is built in that same zone so the XML value shows that date rather than the
        // previous or next day.
        return toXmlGregorianCalendar(Date.from(date.atStartOfDay()
                                                    .atZone(timeZone)
                                                    .toInstant()),
                                      TimeZone.getTimeZone(timeZone));
    }

    /**
     * Převod z Date na XMLGregorianCalendar přirozeně v systémovém timezone.
     *
     * @param date Date datum.
     * @return XMLGregorianCalendar XMLGregorianCalendar instance.
     */
    public static XMLGregorianCalendar toXmlGregorianCalendar(Date date) {
        return toXmlGregorianCalendar(date, TimeZone.getDefault());
    }

    /**
     * Převod z Instant na XMLGregorianCalendar v systémovém timezone.
     *
     * @param date Instant datum.
     * @return XMLGregorianCalendar instance.
     */
    public static XMLGregorianCalendar toXmlGregorianCalendar(Instant date) {
        // The instant itself is zone-free; only the rendered offset and local fields depend on the
        // JVM default zone.
        return toXmlGregorianCalendar(Date.from(date), TimeZone.getDefault());
    }

    /**
     * Převod z Date na XMLGregorianCalendar. Je třeba zadat konkrétní časovou zónu.
     *
     * @param date Date datum.
     * @param timeZone TimeZone časová zóna.
     * @return XMLGregorianCalendar XMLGregorianCalendar instance.
     */
    @SneakyThrows
    public static XMLGregorianCalendar toXmlGregorianCalendar(Date date, TimeZone timeZone) {
        // The calendar's zone decides which offset and local fields the XML value carries; the
        // instant stays the same for any zone.
        val c = new GregorianCalendar(timeZone);
        c.setTime(date);
        // A new factory is obtained on every call; its checked configuration exception is rethrown
        // unchecked by the sneaky-throws annotation.
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
    }

    /**
     * Konverze celého čísla na BigInteger.
     * @param number Celé číslo.
     * @return BigInteger.
     */
    public static BigInteger toBigInteger(int number) {
        // Goes through the decimal string, so negative values such as -5 give a BigInteger of -5.
        return new BigInteger(String.valueOf(number));
    }

}
