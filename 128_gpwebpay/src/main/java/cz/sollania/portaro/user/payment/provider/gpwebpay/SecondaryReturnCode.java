/*
 * Maps the payment gateway's secondary return codes to constants. Each constant holds the numeric
 * code and either the name of the request field the code refers to, or a Czech and an English text
 * explaining a 3D authentication or authorization-centre result. NOTHING stands for code 0 and
 * carries neither kind of detail.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

public enum SecondaryReturnCode {
    /**
     * Code 0 has no subject and no descriptions, so all three text getters return null for it.
     */
    NOTHING(0, null, null, null),
    /**
     * For codes 1 to 34 the subject names the request field concerned and both descriptions are
     * null. The numbers skip values, so a code cannot be derived from a constant's position.
     */
    ORDERNUMBER(1, "ORDERNUMBER", null, null),
    MERCHANTNUMBER(2, "MERCHANTNUMBER", null, null),
    AMOUNT(6, "AMOUNT", null, null),
    CURRENCY(7, "CURRENCY", null, null),
    DEPOSITFLAG(8, "DEPOSITFLAG", null, null),
    MERORDERNUM(10, "MERORDERNUM", null, null),
    CREDITNUMBER(11, "CREDITNUMBER", null, null),
    OPERATION(12, "OPERATION", null, null),
    BATCH(18, "BATCH", null, null),
    ORDER(22, "ORDER", null, null),
    URL(24, "URL", null, null),
    MD(25, "MD", null, null),
    DESC(26, "DESC", null, null),
    DIGEST(34, "DIGEST", null, null),
    /**
     * From here on the subject is null and the two descriptions carry the meaning. The 3000 block
     * is declared before the 1000 block, so values(), ordinal() and compareTo order these
     * constants differently from their numbers: CODE_3008 sorts before CODE_1001.
     */
    CODE_3000(3000, null, "Neověřeno v 3D. Vydavatel karty není zapojen do 3D nebo karta nebyla aktivována", "Declined in 3D. Cardholder not authenticated in 3D"),
    CODE_3001(3001, null, "Držitel karty ověřen", "Authenticated"),
    CODE_3002(3002, null, "Neověřeno v 3D. Vydavatel karty nebo karta není zapojena do 3D.", "Not Authenticated in 3D. Issuer or Cardholder not participating in 3D."),
    CODE_3004(3004, null, "Neověřeno v 3D. Vydavatel karty není zapojen do 3D nebo karta nebyla aktivována", "Not Authenticated in 3D. Issuer not participating or Cardholder not enrolled"),
    CODE_3005(3005, null, "Zamítnuto v 3D.Technický problém při ověření držitele karty", "Declined in 3D. Technical problem during Cardholder authentication"),
    /**
     * CODE_3006 repeats the English text of CODE_3005, and CODE_3004 repeats the Czech text of
     * CODE_3000, so a description alone does not identify a code.
     */
    CODE_3006(3006, null, "Zamítnuto v 3D. Technický problém při ověření držitele karty", "Declined in 3D. Technical problem during Cardholder authentication"),
    CODE_3007(3007, null, "Zamítnuto v 3D. Technický problém v systému zúčtující banky. Kontaktujte obchodníka", "Declined in 3D. Acquirer technical problem. Contact the merchant"),
    CODE_3008(3008, null, "Zamítnuto v 3D. Použit nepodporovaný karetní produkt", "Declined in 3D. Unsupported card product"),
    CODE_1001(1001, null, "Zamitnuto v autorizacnim centru, karta blokovana", "Declined in AC, Card blocked"),
    CODE_1002(1002, null, "Zamitnuto v autorizacnim centru, autorizace zamítnuta", "Declined in AC, Declined"),
    CODE_1003(1003, null, "Zamitnuto v autorizacnim centru, problem karty", "Declined in AC, Card problem"),
    CODE_1004(1004, null, "Zamitnuto v autorizacnim centru, technicky problem", "Declined in AC, Technical problem in authorization process"),
    CODE_1005(1005, null, "Zamitnuto v autorizacnim centru, Problem uctu", "Declined in AC, Account problem");

    /**
     * The gateway's numeric code, independent of ordinal(); all four fields are assigned only in
     * the constructor.
     */
    private int number;
    /**
     * Set only for the field-name codes 1 to 34, null otherwise.
     */
    private String subject;
    /**
     * Set only for the 1000 and 3000 codes, as is engDesc.
     */
    private String czechDesc;
    private String engDesc;

    SecondaryReturnCode(int number, String subject, String czechDesc, String engDesc) {
        this.number = number;
        this.subject = subject;
        this.czechDesc = czechDesc;
        this.engDesc = engDesc;
    }

    public int getNumber() {
        return number;
    }

    public String getSubject() {
        return subject;
    }

    public String getCzechDesc() {
        return czechDesc;
    }

    public String getEngDesc() {
        return engDesc;
    }
}
