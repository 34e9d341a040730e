/*
 * Holds the table and column names of the tender tables as string constants, one nested class per
 * table, so mappings and queries share a single spelling; each value must match the database
 * schema exactly.
 */
package cz.sollania.portaro.pops;

public class PopsDb {

    public static class POPS_RIZENI {
        public static final String TABLE = "pops_rizeni";
        public static final String ID_RIZENI = "id_rizeni";
        public static final String NAZEV = "nazev";

        public static final String CAS_VYT = "cas_vyt";
        public static final String CAS_ZOB = "cas_zob";
        public static final String CAS_ZAC = "cas_zac";
        public static final String CAS_KON = "cas_kon";
        public static final String CAS_ZRUS = "cas_zrus";
        public static final String DAT_VYH = "dat_vyh";
        public static final String FK_UZIV_ZAL = "fk_uziv_zal";
        public static final String DEFAULT_URG_LHUTA = "default_urg_lhuta";
    }

    public static class POPS_POPTAVKY {
        public static final String TABLE = "pops_poptavky";
        public static final String ID_POPTAVKY = "id_poptavky";
        public static final String FK_RIZENI = "fk_rizeni";
        public static final String RECORD_ID = "record_id";
        public static final String FK_VOL = "fk_vol";
        public static final String POC_OBJ = "poc_obj";
        public static final String CENA_KC = "cena_kc";
        public static final String CENA_KC_MAX = "cena_kc_max";
        public static final String URG_LHUTA = "urg_lhuta";
        public static final String TYP_DODANI = "typ_dodani";
    }

    /**
     * Offer table used by OfferEntity: FK_POPTAVKY holds demandId, FK_UZIV the supplier
     * representative, POC_DODATELNYCH the quantity, CENA_JEDN the price amount, CAS the create
     * date, and CAS_SMAZANI with FK_UZIV_SMAZ the soft-delete stamp.
     */
    public static class POPS_NABIDKY {
        public static final String TABLE = "pops_nabidky";
        public static final String ID_NABIDKY = "id_nabidky";
        /**
         * Same column name as Agreement.SUPPLIER_RECORD_ID; it holds the supplier authority id
         * written by OfferToEntityConverter.
         */
        public static final String SUPPLIER_RECORD_ID = "supplier_record_id";
        public static final String FK_UZIV = "fk_uziv";
        public static final String FK_POPTAVKY = "fk_poptavky";
        public static final String POC_DODATELNYCH = "poc_dodatelnych";
        public static final String CENA_JEDN = "cena_jedn";
        public static final String CAS = "cas";
        public static final String POZNAMKA = "poznamka";
        public static final String CAS_SMAZANI = "cas_smazani";
        public static final String FK_UZIV_SMAZ = "fk_uziv_smaz";
        /**
         * Sequence name whose value differs from the constant's name; search by the value when
         * tracing it.
         */
        public static final String SEQ_POPS_NABIDKY = "SEQ_ID_NABIDKY";
    }

    /**
     * Agreement names its table constant POPS_POTVRZENI instead of TABLE like the other groups.
     */
    public static class Agreement {
        public static final String POPS_POTVRZENI = "pops_potvrzeni";
        public static final String ID_POTVRZENI = "id_potvrzeni";
        public static final String SUPPLIER_RECORD_ID = "supplier_record_id";
        public static final String FK_RIZENI = "fk_rizeni";

        public static final String TYPE = "type";
        public static final String CREATE_DATE = "create_date";
        public static final String CONFIRM_DATE = "confirm_date";
        public static final String DELETE_DATE = "delete_date";
        public static final String FK_FULLTEXT_AGREEMENT = "fk_fulltext_agreement";
        public static final String FK_FULLTEXT_SIGNED_AGREEMENT = "fk_fulltext_signed_agreement";
    }
}
