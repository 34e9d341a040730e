/*
 * Holds shared, fixed descriptors for the built-in templates: mails, prints, CSV and
 * word-processor exports, citation and RIS output, SMS text and external search pages. Every
 * constant passes 'html' as its first argument and 'vtl' as its third, so the constants differ
 * only in the middle argument. Code that needs a built-in template refers to one of these
 * constants instead of building the descriptor again.
 */
package cz.sollania.portaro.template;

/**
 * Has only static constants and no instance state.
 */
public class Templates {

    /**
     * Each descriptor is created once, when the class is initialized, and shared by every caller.
     * Department and locale are not part of it; renderers receive them separately at render time.
     */
    public static final TemplateDescriptor TEMPLATE_AUTHORITY_EXTERNAL_SEARCH = new BasicTemplateDescriptor("html", "authority-external-search", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENT_EXTERNAL_SEARCH = new BasicTemplateDescriptor("html", "document-external-search", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENT_PRINT = new BasicTemplateDescriptor("html", "document-print", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENT_MAIL = new BasicTemplateDescriptor("html", "document-mail", "vtl");
    /**
     * The descriptor carries the middle argument, 'documents-csv', not a value derived from the
     * constant's name.
     */
    public static final TemplateDescriptor TEMPLATE_RECORDS_CSV = new BasicTemplateDescriptor("html", "documents-csv", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENTS_DOCX = new BasicTemplateDescriptor("html", "documents-docx", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENTS_DOC = new BasicTemplateDescriptor("html", "documents-doc", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENT_RIS = new BasicTemplateDescriptor("html", "document-ris", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENT_CITATION = new BasicTemplateDescriptor("html", "document-citation", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENTS_MAIL = new BasicTemplateDescriptor("html", "documents-mail", "vtl");
    public static final TemplateDescriptor TEMPLATE_RECORD_COLLECTION_PRINT = new BasicTemplateDescriptor("html", "record-collection-print", "vtl");
    public static final TemplateDescriptor TEMPLATE_RECORD_COLLECTION_MAIL = new BasicTemplateDescriptor("html", "record-collection-mail", "vtl");
    public static final TemplateDescriptor TEMPLATE_EXEMPLARS_CSV = new BasicTemplateDescriptor("html", "exemplars-csv", "vtl");
    public static final TemplateDescriptor TEMPLATE_LOANS_CSV = new BasicTemplateDescriptor("html", "loans-csv", "vtl");
    /**
     * As elsewhere, the descriptor carries the middle argument, here 'tender-demands-csv'.
     */
    public static final TemplateDescriptor TEMPLATE_TENDER_OFFERS_CSV = new BasicTemplateDescriptor("html", "tender-demands-csv", "vtl");
    /**
     * The mail and SMS notices for a ready loan are separate descriptors, so each template can be
     * edited or left absent on its own.
     */
    public static final TemplateDescriptor TEMPLATE_LOAN_READY_MAIL = new BasicTemplateDescriptor("html", "loan-ready-mail", "vtl");
    public static final TemplateDescriptor TEMPLATE_DOCUMENTS_SDI = new BasicTemplateDescriptor("html", "documents-sdi", "vtl");
    public static final TemplateDescriptor TEMPLATE_LOAN_READY_SMS = new BasicTemplateDescriptor("html", "loan-ready-sms", "vtl");
    /**
     * A separate descriptor from the plain loan-ready mail, so each of the two notices has its own
     * template.
     */
    public static final TemplateDescriptor TEMPLATE_EXTERNAL_LOAN_READY_MAIL = new BasicTemplateDescriptor("html", "external-loan-ready-mail", "vtl");
    public static final TemplateDescriptor TEMPLATE_LOAN_REQUEST_MAIL = new BasicTemplateDescriptor("html", "loan-request-mail", "vtl");
    /**
     * Receipt printing has its own descriptor, apart from the general payments print below.
     */
    public static final TemplateDescriptor TEMPLATE_PAYMENTS_RECEIPT_PRINT = new BasicTemplateDescriptor("html", "payments-receipt-print", "vtl");
    public static final TemplateDescriptor TEMPLATE_PAYMENTS_PRINT = new BasicTemplateDescriptor("html", "payments-print", "vtl");
    public static final TemplateDescriptor TEMPLATE_FILES_PRINT = new BasicTemplateDescriptor("html", "files-print", "vtl");
    public static final TemplateDescriptor TEMPLATE_USER_REGISTRATION_SUCCESS_MAIL = new BasicTemplateDescriptor("html", "user-registration-success-mail", "vtl");
    public static final TemplateDescriptor TEMPLATE_USER_PASSWORD_RESET_MAIL = new BasicTemplateDescriptor("html", "user-password-reset-mail", "vtl");

}
