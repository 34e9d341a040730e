package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * JAXB binds the fields directly, so the getters and setters play no part in reading or writing
 * XML; propOrder fixes the order in which the child elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "noticeType",
    "noticeContent",
    "noticeItem",
    "userFiscalAccount",
    "userPrivilege",
    "ext"
})
@XmlRootElement(name = "UserNoticeDetails")
public class UserNoticeDetails {

    // Marked required, so the schema treats a notice without a type as invalid; nothing here stops
    // a null value from being set.
    @XmlElement(name = "NoticeType", required = true)
    protected SchemeValuePair noticeType;
    @XmlElement(name = "NoticeContent")
    protected String noticeContent;
    // Repeated element: each NoticeItem in the XML becomes one list entry, kept in document order.
    @XmlElement(name = "NoticeItem")
    protected List<NoticeItem> noticeItem;
    @XmlElement(name = "UserFiscalAccount")
    protected UserFiscalAccount userFiscalAccount;
    @XmlElement(name = "UserPrivilege")
    protected UserPrivilege userPrivilege;
    @XmlElement(name = "Ext")
    protected Ext ext;

    /**
     * Gets the value of the noticeType property.
     * 
     * @return
     *     possible object is
     *     {@link SchemeValuePair }
     *     
     */
    public SchemeValuePair getNoticeType() {
        return noticeType;
    }

    /**
     * Sets the value of the noticeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link SchemeValuePair }
     *     
     */
    public void setNoticeType(SchemeValuePair value) {
        this.noticeType = value;
    }

    /**
     * Gets the value of the noticeContent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNoticeContent() {
        return noticeContent;
    }

    /**
     * Sets the value of the noticeContent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNoticeContent(String value) {
        this.noticeContent = value;
    }

    // Returns the live list, creating it on first access, so callers add items through this list;
    // there is no setter. An absent element and an empty list both end up as an empty list here.
    public List<NoticeItem> getNoticeItem() {
        if (noticeItem == null) {
            noticeItem = new ArrayList<>();
        }
        return noticeItem;
    }

    /**
     * Gets the value of the userFiscalAccount property.
     * 
     * @return
     *     possible object is
     *     {@link UserFiscalAccount }
     *     
     */
    public UserFiscalAccount getUserFiscalAccount() {
        return userFiscalAccount;
    }

    /**
     * Sets the value of the userFiscalAccount property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserFiscalAccount }
     *     
     */
    public void setUserFiscalAccount(UserFiscalAccount value) {
        this.userFiscalAccount = value;
    }

    /**
     * Gets the value of the userPrivilege property.
     * 
     * @return
     *     possible object is
     *     {@link UserPrivilege }
     *     
     */
    public UserPrivilege getUserPrivilege() {
        return userPrivilege;
    }

    /**
     * Sets the value of the userPrivilege property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserPrivilege }
     *     
     */
    public void setUserPrivilege(UserPrivilege value) {
        this.userPrivilege = value;
    }

    /**
     * Gets the value of the ext property.
     * 
     * @return
     *     possible object is
     *     {@link Ext }
     *     
     */
    public Ext getExt() {
        return ext;
    }

    /**
     * Sets the value of the ext property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ext }
     *     
     */
    public void setExt(Ext value) {
        this.ext = value;
    }

}
