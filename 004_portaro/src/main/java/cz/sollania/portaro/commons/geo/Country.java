/*
 * Holds a fixed table of countries and turns free-text or coded input back into a constant. Each
 * constant carries a two-letter code, a numeric code, Czech and English full and short names, and
 * optional extra spellings. The constant name serves as both the id and the three-letter code. A
 * static codebook built from all constants backs every lookup. Name lookups try three tiers in
 * turn: codebook id, then case-insensitive comparison with every match name, then the same
 * comparison after StringUtil flattens both sides; code lookups compare exact strings, and every
 * scan goes through find. Display text and sorting use the short names.
 */
package cz.sollania.portaro.commons.geo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.StaticallyLocalizedText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Shape.OBJECT makes Jackson write each constant as a JSON object built from its visible getters
 * instead of a bare name string. Every field below is marked JsonIgnore, so that object exposes
 * getters such as getId and getText, while the raw codes and names stay out of it.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
public enum Country implements LabeledIdentified<String> {
    /**
     * Arguments in order: alpha-2 code, numeric code, Czech full name, Czech short name, English
     * full name, English short name, extra match names. The constant's own name serves as the id
     * and the alpha-3 code. Match names should stay distinct across constants, because name
     * lookups go through find and its at-most-one rule.
     */
    AFG("AF", "004", "Islámská republika Afghánistán","Afghánistán", "the Islamic Republic of Afghanistan","Afghanistan", List.of()),
    ALA("AX", "248", "Alandské ostrovy","Alandské ostrovy", "Åland Islands","Åland Islands", List.of()),
    ALB("AL", "008", "Albánská republika","Albánie", "the Republic of Albania","Albania", List.of()),
    DZA("DZ", "012", "Alžírská demokratická a lidová republika","Alžírsko", "the People's Democratic Republic of Algeria","Algeria", List.of()),
    ASM("AS", "016", "Americká Samoa","Americká Samoa", "American Samoa","American Samoa", List.of()),
    VIR("VI", "850", "Americké Panenské ostrovy","Americké Panenské ostrovy", "the Virgin Islands of the United States","Virgin Islands (U.S.)", List.of()),
    AND("AD", "020", "Andorrské knížectví","Andorra", "the Principality of Andorra","Andorra", List.of()),
    AGO("AO", "024", "Angolská republika","Angola", "the Republic of Angola","Angola", List.of()),
    AIA("AI", "660", "Anguilla","Anguilla", "Anguilla","Anguilla", List.of()),
    ATA("AQ", "010", "Antarktida","Antarktida", "Antarctica","Antarctica", List.of()),
    ATG("AG", "028", "Antigua a Barbuda","Antigua a Barbuda", "Antigua and Barbuda","Antigua and Barbuda", List.of()),
    ARG("AR", "032", "Argentinská republika","Argentina", "the Argentine Republic","Argentina", List.of()),
    ARM("AM", "051", "Arménská republika","Arménie", "the Republic of Armenia","Armenia", List.of()),
    ABW("AW", "533", "Aruba","Aruba", "Aruba","Aruba", List.of()),
    /**
     * The alias holds a Czech full form that the stored names lack; it takes part only in name
     * matching, never in getText.
     */
    AUS("AU", "036", "Austrálie","Austrálie", "Australia","Australia", List.of("Australské společenství")),
    AZE("AZ", "031", "Ázerbájdžánská republika","Ázerbájdžán", "the Republic of Azerbaijan","Azerbaijan", List.of()),
    BHS("BS", "044", "Bahamské společenství","Bahamy", "the Commonwealth of The Bahamas","Bahamas (The)", List.of()),
    BHR("BH", "048", "Království Bahrajn","Bahrajn", "the Kingdom of Bahrain","Bahrain", List.of()),
    BGD("BD", "050", "Bangladéšská lidová republika","Bangladéš", "the People's Republic of Bangladesh","Bangladesh", List.of()),
    BRB("BB", "052", "Barbados","Barbados", "Barbados","Barbados", List.of()),
    BEL("BE", "056", "Belgické království","Belgie", "the Kingdom of Belgium","Belgium", List.of()),
    BLZ("BZ", "084", "Belize","Belize", "Belize","Belize", List.of()),
    BLR("BY", "112", "Běloruská republika","Bělorusko", "the Republic of Belarus","Belarus", List.of()),
    BEN("BJ", "204", "Beninská republika","Benin", "the Republic of Benin","Benin", List.of()),
    BMU("BM", "060", "Bermudy","Bermudy", "Bermuda","Bermuda", List.of()),
    BTN("BT", "064", "Bhútánské království","Bhútán", "the Kingdom of Bhutan","Bhutan", List.of()),
    /**
     * Both short names are long forms here, so the alias "Venezuela" is what lets
     * findByName("venezuela") succeed at its case-insensitive tier.
     */
    VEN("VE", "862", "Bolívarovská republika Venezuela","Bolívarovská republika Venezuela", "the Bolivarian Republic of Venezuela","Venezuela, Bolivarian Republic of", List.of("Venezuela")),
    BES("BQ", "535", "Bonaire, Svatý Eustach a Saba","Bonaire, Svatý Eustach a Saba", "Bonaire, Sint Eustatius and Saba","Bonaire, Sint Eustatius and Saba", List.of()),
    BIH("BA", "070", "Bosna a Hercegovina","Bosna a Hercegovina", "Bosnia and Herzegovina","Bosnia and Herzegovina", List.of()),
    BWA("BW", "072", "Republika Botswana","Botswana", "the Republic of Botswana","Botswana", List.of()),
    BVT("BV", "074", "Bouvetův ostrov","Bouvetův ostrov", "Bouvet Island","Bouvet Island", List.of()),
    BRA("BR", "076", "Brazilská federativní republika","Brazílie", "the Federative Republic of Brazil","Brazil", List.of()),
    IOT("IO", "086", "Britské indickooceánské území","Britské indickooceánské území", "British Indian Ocean Territory (the)","British Indian Ocean Territory (the)", List.of()),
    VGB("VG", "092", "Britské Panenské ostrovy","Britské Panenské ostrovy", "British Virgin Islands (the)","Virgin Islands (British)", List.of()),
    BRN("BN", "096", "Brunej Darussalam","Brunej Darussalam", "Brunei Darussalam","Brunei Darussalam", List.of()),
    BGR("BG", "100", "Bulharská republika","Bulharsko", "the Republic of Bulgaria","Bulgaria", List.of()),
    BFA("BF", "854", "Burkina Faso","Burkina Faso", "Burkina Faso","Burkina Faso", List.of()),
    BDI("BI", "108", "Republika Burundi","Burundi", "the Republic of Burundi","Burundi", List.of()),
    COK("CK", "184", "Cookovy ostrovy","Cookovy ostrovy", "Cook Islands (the)","Cook Islands (the)", List.of()),
    CUW("CW", "531", "Curaçao","Curaçao", "Curaçao","Curaçao", List.of()),
    TCD("TD", "148", "Čadská republika","Čad", "the Republic of Chad","Chad", List.of("Republika Čad")),
    MNE("ME", "499", "Černá Hora","Černá Hora", "Montenegro","Montenegro", List.of()),
    /**
     * The aliases add colloquial, English and unaccented spellings, so inputs such as "ČR",
     * "czech" or "Cesko" match CZE through matchesWithName before flattening is ever tried.
     */
    CZE("CZ", "203", "Česká republika","Česko", "the Czech Republic","Czech Republic (the)", List.of("Čechy", "Cechy", "Cesko", "Ceska Republika", "Czech", "Czech Republic", "ČR")),
    CHN("CN", "156", "Čínská lidová republika","Čína", "the People's Republic of China","China", List.of("Republic of China")),
    DNK("DK", "208", "Dánské království","Dánsko", "the Kingdom of Denmark","Denmark", List.of()),
    DMA("DM", "212", "Dominické společenství","Dominika", "the Commonwealth of Dominica","Dominica", List.of()),
    DOM("DO", "214", "Dominikánská republika","Dominikánská republika", "the Dominican Republic","Dominican Republic (the)", List.of()),
    DJI("DJ", "262", "Džibutská republika","Džibutsko", "the Republic of Djibouti","Djibouti", List.of()),
    EGY("EG", "818", "Egyptská arabská republika","Egypt", "the Arab Republic of Egypt","Egypt", List.of()),
    ECU("EC", "218", "Ekvádorská republika","Ekvádor", "the Republic of Ecuador","Ecuador", List.of()),
    ERI("ER", "232", "Eritrea","Eritrea", "Eritrea","Eritrea", List.of()),
    EST("EE", "233", "Estonská republika","Estonsko", "the Republic of Estonia","Estonia", List.of()),
    ETH("ET", "231", "Etiopská federativní demokratická republika","Etiopie", "the Federal Democratic Republic of Ethiopia","Ethiopia", List.of()),
    FRO("FO", "234", "Faerské ostrovy","Faerské ostrovy", "Faroe Islands (the)","Faroe Islands (the)", List.of()),
    FLK("FK", "238", "Falklandské ostrovy (Malvíny)","Falklandské ostrovy (Malvíny)", "Falkland Islands (the) (Malvinas)","Falkland Islands (the) (Malvinas)", List.of()),
    FJI("FJ", "242", "Fidžijská republika","Fidži", "the Republic of Fiji","Fiji", List.of()),
    PHL("PH", "608", "Filipínská republika","Filipíny", "the Republic of the Philippines","Philippines (the)", List.of()),
    FIN("FI", "246", "Finská republika","Finsko", "the Republic of Finland","Finland", List.of()),
    FRA("FR", "250", "Francouzská republika","Francie", "the French Republic","France", List.of()),
    GUF("GF", "254", "Francouzská Guyana","Francouzská Guyana", "French Guiana","French Guiana", List.of()),
    ATF("TF", "260", "Francouzská jižní území","Francouzská jižní území", "French Southern Territories (the)","French Southern Territories (the)", List.of()),
    PYF("PF", "258", "Francouzská Polynésie","Francouzská Polynésie", "French Polynesia","French Polynesia", List.of()),
    GAB("GA", "266", "Gabonská republika","Gabon", "the Gabonese Republic","Gabon", List.of()),
    GMB("GM", "270", "Gambijská republika","Gambie", "the Republic of The Gambia","Gambia (The)", List.of()),
    GHA("GH", "288", "Ghanská republika","Ghana", "the Republic of Ghana","Ghana", List.of()),
    GIB("GI", "292", "Gibraltar","Gibraltar", "Gibraltar","Gibraltar", List.of()),
    GRD("GD", "308", "Grenada","Grenada", "Grenada","Grenada", List.of()),
    GRL("GL", "304", "Grónsko","Grónsko", "Greenland","Greenland", List.of()),
    GEO("GE", "268", "Gruzie","Gruzie", "Georgia","Georgia", List.of()),
    GLP("GP", "312", "Guadeloupe","Guadeloupe", "Guadeloupe","Guadeloupe", List.of()),
    GUM("GU", "316", "Guam","Guam", "Guam","Guam", List.of()),
    GTM("GT", "320", "Guatemalská republika","Guatemala", "the Republic of Guatemala","Guatemala", List.of()),
    GGY("GG", "831", "Guernsey","Guernsey", "Guernsey","Guernsey", List.of()),
    GIN("GN", "324", "Guinejská republika","Guinea", "the Republic of Guinea","Guinea", List.of()),
    GNB("GW", "624", "Republika Guinea-Bissau","Guinea-Bissau", "the Republic of Guinea-Bissau","Guinea-Bissau", List.of()),
    GUY("GY", "328", "Guyanská republika","Guyana", "the Republic of Guyana","Guyana", List.of()),
    HTI("HT", "332", "Republika Haiti","Haiti", "the Republic of Haiti","Haiti", List.of()),
    HMD("HM", "334", "Heardův ostrov a McDonaldovy ostrovy","Heardův ostrov a McDonaldovy ostrovy", "Heard Island and McDonald Islands","Heard Island and McDonald Islands", List.of()),
    HND("HN", "340", "Honduraská republika","Honduras", "the Republic of Honduras","Honduras", List.of()),
    HKG("HK", "344", "Zvláštní administrativní oblast Číny Hongkong","Hongkong", "the Hong Kong Special Administrative Region of China","Hong Kong", List.of("Hongkong", "Zvláštní administrativní oblast Čínské Lidové Republiky Hongkong")),
    CHL("CL", "152", "Chilská republika","Chile", "the Republic of Chile","Chile", List.of()),
    HRV("HR", "191", "Chorvatská republika","Chorvatsko", "the Republic of Croatia","Croatia", List.of()),
    IND("IN", "356", "Indická republika","Indie", "the Republic of India","India", List.of()),
    IDN("ID", "360", "Indonéská republika","Indonésie", "the Republic of Indonesia","Indonesia", List.of()),
    IRQ("IQ", "368", "Irácká republika","Irák", "the Republic of Iraq","Iraq", List.of()),
    IRN("IR", "364", "Íránská islámská republika","Írán (islámská republika)", "the Islamic Republic of Iran","Iran (the Islamic Republic of)", List.of()),
    IRL("IE", "372", "Irsko","Irsko", "Ireland","Ireland", List.of()),
    ISL("IS", "352", "Islandská republika","Island", "the Republic of Iceland","Iceland", List.of()),
    ITA("IT", "380", "Italská republika","Itálie", "the Republic of Italy","Italy", List.of()),
    ISR("IL", "376", "Stát Izrael","Izrael", "the State of Israel","Israel", List.of()),
    JAM("JM", "388", "Jamajka","Jamajka", "Jamaica","Jamaica", List.of()),
    JPN("JP", "392", "Japonsko","Japonsko", "Japan","Japan", List.of()),
    YEM("YE", "887", "Jemenská republika","Jemen", "the Republic of Yemen","Yemen", List.of()),
    JEY("JE", "832", "Jersey","Jersey", "Jersey","Jersey", List.of()),
    ZAF("ZA", "710", "Jihoafrická republika","Jižní Afrika", "the Republic of South Africa","South Africa", List.of()),
    SGS("GS", "239", "Jižní Georgie a Jižní Sandwichovy ostrovy","Jižní Georgie a Jižní Sandwichovy ostrovy", "South Georgia and the South Sandwich Islands","South Georgia and the South Sandwich Islands", List.of()),
    SSD("SS", "728", "Jihosúdánská republika","Jižní Súdán", "the Republic of South Sudan","South Sudan", List.of()),
    JOR("JO", "400", "Jordánské hášimovské království","Jordánsko", "the Hashemite Kingdom of Jordan","Jordan", List.of()),
    CYM("KY", "136", "Kajmanské ostrovy","Kajmanské ostrovy", "Cayman Islands (the)","Cayman Islands (the)", List.of()),
    KHM("KH", "116", "Kambodžské království","Kambodža", "the Kingdom of Cambodia","Cambodia", List.of()),
    CMR("CM", "120", "Kamerunská republika","Kamerun", "the Republic of Cameroon","Cameroon", List.of()),
    CAN("CA", "124", "Kanada","Kanada", "Canada","Canada", List.of()),
    CPV("CV", "132", "Kapverdská republika","Kapverdy", "the Republic of Cape Verde","Cape Verde", List.of()),
    QAT("QA", "634", "Stát Katar","Katar", "the State of Qatar","Qatar", List.of()),
    KAZ("KZ", "398", "Republika Kazachstán","Kazachstán", "the Republic of Kazakhstan","Kazakhstan", List.of("Kazachstan")),
    KEN("KE", "404", "Keňská republika","Keňa", "the Republic of Kenya","Kenya", List.of()),
    KIR("KI", "296", "Republika Kiribati","Kiribati", "the Republic of Kiribati","Kiribati", List.of()),
    CCK("CC", "166", "Kokosové (Keelingovy) ostrovy","Kokosové (Keelingovy) ostrovy", "Cocos (Keeling) Islands (the)","Cocos (Keeling) Islands (the)", List.of()),
    COL("CO", "170", "Kolumbijská republika","Kolumbie", "the Republic of Colombia","Colombia", List.of()),
    COM("KM", "174", "Komorský svaz","Komory", "the Union of the Comoros","Comoros", List.of()),
    COD("CD", "180", "Demokratická republika Kongo","Kongo, demokratická republika", "the Democratic Republic of the Congo","Congo (the Democratic Republic of the)", List.of()),
    COG("CG", "178", "Konžská republika","Kongo, republika", "the Republic of the Congo","Congo", List.of()),
    PRK("KP", "408", "Korejská lidově demokratická republika","Korea, lidově demokratická republika", "the Democratic People's Republic of Korea","Korea (the Democratic People's Republic of)", List.of()),
    KOR("KR", "410", "Korejská republika","Korejská republika", "the Republic of Korea","Korea (the Republic of)", List.of("Jižní Korea")),
    XKO("XK", "095", "Republika Kosovo","Kosovo", "","", List.of()),
    CRI("CR", "188", "Kostarická republika","Kostarika", "the Republic of Costa Rica","Costa Rica", List.of()),
    CUB("CU", "192", "Kubánská republika","Kuba", "the Republic of Cuba","Cuba", List.of()),
    KWT("KW", "414", "Stát Kuvajt","Kuvajt", "the State of Kuwait","Kuwait", List.of()),
    CYP("CY", "196", "Kyperská republika","Kypr", "the Republic of Cyprus","Cyprus", List.of()),
    KGZ("KG", "417", "Kyrgyzská republika","Kyrgyzstán", "the Kyrgyz Republic","Kyrgyzstan", List.of()),
    LAO("LA", "418", "Laoská lidově demokratická republika","Laoská lidově demokratická republika", "the Lao People's Democratic Republic","Lao People's Democratic Republic (the)", List.of()),
    LSO("LS", "426", "Království Lesotho","Lesotho", "the Kingdom of Lesotho","Lesotho", List.of()),
    LBN("LB", "422", "Libanonská republika","Libanon", "the Lebanese Republic","Lebanon", List.of()),
    LBR("LR", "430", "Liberijská republika","Libérie", "the Republic of Liberia","Liberia", List.of()),
    LBY("LY", "434", "Libye","Libye", "Libya","Libya", List.of()),
    LIE("LI", "438", "Lichtenštejnské knížectví","Lichtenštejnsko", "the Principality of Liechtenstein","Liechtenstein", List.of()),
    LTU("LT", "440", "Litevská republika","Litva", "the Republic of Lithuania","Lithuania", List.of()),
    LVA("LV", "428", "Lotyšská republika","Lotyšsko", "the Republic of Latvia","Latvia", List.of()),
    LUX("LU", "442", "Lucemburské velkovévodství","Lucembursko", "the Grand Duchy of Luxembourg","Luxembourg", List.of()),
    MAC("MO", "446", "Zvláštní administrativní oblast Číny Macao","Macao", "Macao Special Administrative Region of China","Macao", List.of()),
    MDG("MG", "450", "Madagaskarská republika","Madagaskar", "the Republic of Madagascar","Madagascar", List.of()),
    HUN("HU", "348", "Maďarsko","Maďarsko", "Hungary","Hungary", List.of()),
    /**
     * The aliases add names that differ from the stored Czech and English ones, so "Severní
     * Makedonie" resolves to MKD through findByName.
     */
    MKD("MK", "807", "Bývalá jugoslávská republika Makedonie","Makedonie, bývalá jugoslávská republika", "the former Yugoslav Republic of Macedonia","Macedonia (the former Yugoslav Republic of)", List.of("Severní Makedonie", "Republika Severní Makedonie")),
    MYS("MY", "458", "Malajsie","Malajsie", "Malaysia","Malaysia", List.of()),
    MWI("MW", "454", "Republika Malawi","Malawi", "the Republic of Malawi","Malawi", List.of()),
    MDV("MV", "462", "Maledivská republika","Maledivy", "the Republic of Maldives","Maldives", List.of()),
    MLI("ML", "466", "Republika Mali","Mali", "the Republic of Mali","Mali", List.of()),
    MLT("MT", "470", "Maltská republika","Malta", "the Republic of Malta","Malta", List.of()),
    MAR("MA", "504", "Marocké království","Maroko", "the Kingdom of Morocco","Morocco", List.of()),
    MHL("MH", "584", "Republika Marshallovy ostrovy","Marshallovy ostrovy", "the Republic of the Marshall Islands","Marshall Islands (the)", List.of()),
    MTQ("MQ", "474", "Martinik","Martinik", "Martinique","Martinique", List.of()),
    MUS("MU", "480", "Mauricijská republika","Mauricius", "the Republic of Mauritius","Mauritius", List.of()),
    MRT("MR", "478", "Mauritánská islámská republika","Mauritánie", "the Islamic Republic of Mauritania","Mauritania", List.of()),
    MYT("YT", "175", "Mayotte","Mayotte", "Mayotte","Mayotte", List.of()),
    UMI("UM", "581", "Menší odlehlé ostrovy USA","Menší odlehlé ostrovy USA", "United States Minor Outlying Islands (the)","United States Minor Outlying Islands (the)", List.of()),
    MEX("MX", "484", "Spojené státy mexické","Mexiko", "the United Mexican States","Mexico", List.of()),
    FSM("FM", "583", "Federativní státy Mikronésie","Mikronésie, federativní státy", "the Federated States of Micronesia","Micronesia (the Federated States of)", List.of()),
    BOL("BO", "068", "Mnohonárodní stát Bolívie","Mnohonárodní stát Bolívie", "the Plurinational State of Bolivia","Bolivia, Plurinational State of", List.of()),
    MDA("MD", "498", "Moldavská republika","Moldavská republika", "the Republic of Moldova","Moldova (the Republic of)", List.of("Moldavsko")),
    MCO("MC", "492", "Monacké knížectví","Monako", "the Principality of Monaco","Monaco", List.of()),
    MNG("MN", "496", "Mongolsko","Mongolsko", "Mongolia","Mongolia", List.of()),
    MSR("MS", "500", "Montserrat","Montserrat", "Montserrat","Montserrat", List.of()),
    MOZ("MZ", "508", "Mosambická republika","Mosambik", "the Republic of Mozambique","Mozambique", List.of()),
    MMR("MM", "104", "Republika Myanmarský svaz","Myanma", "the Republic of the Union of Myanmar","Myanmar", List.of()),
    NAM("NA", "516", "Namibijská republika","Namibie", "the Republic of Namibia","Namibia", List.of()),
    NRU("NR", "520", "Republika Nauru","Nauru", "the Republic of Nauru","Nauru", List.of()),
    DEU("DE", "276", "Spolková republika Německo","Německo", "the Federal Republic of Germany","Germany", List.of()),
    NPL("NP", "524", "Nepálská federativní demokratická republika","Nepál", "the Federal Democratic Republic of Nepal","Nepal", List.of()),
    NER("NE", "562", "Nigerská republika","Niger", "the Republic of the Niger","Niger (the)", List.of()),
    NGA("NG", "566", "Nigerijská federativní republika","Nigérie", "the Federal Republic of Nigeria","Nigeria", List.of()),
    NIC("NI", "558", "Nikaragujská republika","Nikaragua", "the Republic of Nicaragua","Nicaragua", List.of()),
    NIU("NU", "570", "Niue","Niue", "Niue","Niue", List.of()),
    NLD("NL", "528", "Nizozemské království","Nizozemsko", "the Kingdom of the Netherlands","Netherlands (the)", List.of()),
    NOR("NO", "578", "Norské království","Norsko", "the Kingdom of Norway","Norway", List.of()),
    NCL("NC", "540", "Nová Kaledonie","Nová Kaledonie", "New Caledonia","New Caledonia", List.of()),
    NZL("NZ", "554", "Nový Zéland","Nový Zéland", "New Zealand","New Zealand", List.of()),
    OMN("OM", "512", "Sultanát Omán","Omán", "the Sultanate of Oman","Oman", List.of()),
    IMN("IM", "833", "Ostrov Man","Ostrov Man", "Isle of Man","Isle of Man", List.of()),
    NFK("NF", "574", "Ostrov Norfolk","Ostrov Norfolk", "Norfolk Island","Norfolk Island", List.of()),
    MNP("MP", "580", "Společenství Ostrovy Severní Mariany","Ostrovy Severní Mariany", "the Commonwealth of the Northern Mariana Islands","Northern Mariana Islands (the)", List.of()),
    TCA("TC", "796", "Ostrovy Turks a Caicos","Ostrovy Turks a Caicos", "Turks and Caicos Islands (the)","Turks and Caicos Islands (the)", List.of()),
    PAK("PK", "586", "Pákistánská islámská republika","Pákistán", "the Islamic Republic of Pakistan","Pakistan", List.of()),
    PLW("PW", "585", "Republika Palau","Palau", "the Republic of Palau","Palau", List.of()),
    PSE("PS", "275", "Okupované palestinské území","Palestinské území (okupované)", "the Occupied Palestinian Territory","Palestinian Territory (the Occupied)", List.of()),
    PAN("PA", "591", "Panamská republika","Panama", "the Republic of Panama","Panama", List.of()),
    PNG("PG", "598", "Papua Nová Guinea","Papua Nová Guinea", "Papua New Guinea","Papua New Guinea", List.of()),
    PRY("PY", "600", "Paraguayská republika","Paraguay", "the Republic of Paraguay","Paraguay", List.of()),
    PER("PE", "604", "Peruánská republika","Peru", "the Republic of Peru","Peru", List.of()),
    PCN("PN", "612", "Pitcairn","Pitcairn", "Pitcairn","Pitcairn", List.of()),
    CIV("CI", "384", "Republika Pobřeží Slonoviny","Pobřeží Slonoviny", "the Republic of Côte d'Ivoire","Côte d'Ivoire", List.of()),
    POL("PL", "616", "Polská republika","Polsko", "the Republic of Poland","Poland", List.of("Polska")),
    PRI("PR", "630", "Portoriko","Portoriko", "Puerto Rico","Puerto Rico", List.of()),
    PRT("PT", "620", "Portugalská republika","Portugalsko", "the Portuguese Republic","Portugal", List.of()),
    AUT("AT", "040", "Rakouská republika","Rakousko", "the Republic of Austria","Austria", List.of()),
    REU("RE", "638", "Réunion","Réunion", "Réunion","Réunion", List.of()),
    GNQ("GQ", "226", "Republika Rovníková Guinea","Rovníková Guinea", "the Republic of Equatorial Guinea","Equatorial Guinea", List.of()),
    ROU("RO", "642", "Rumunsko","Rumunsko", "Romania","Romania", List.of()),
    /**
     * Both short names are the federation forms, so the aliases "Rusko" and "Russia" supply the
     * everyday names for name lookup.
     */
    RUS("RU", "643", "Ruská federace","Ruská federace", "the Russian Federation","Russian Federation (the)", List.of("Rusko", "Russia")),
    RWA("RW", "646", "Republika Rwanda","Rwanda", "the Republic of Rwanda","Rwanda", List.of()),
    GRC("GR", "300", "Řecká republika","Řecko", "the Hellenic Republic","Greece", List.of()),
    SPM("PM", "666", "Saint Pierre a Miquelon","Saint Pierre a Miquelon", "Saint Pierre and Miquelon","Saint Pierre and Miquelon", List.of()),
    SLV("SV", "222", "Salvadorská republika","Salvador", "the Republic of El Salvador","El Salvador", List.of()),
    WSM("WS", "882", "Nezávislý stát Samoa","Samoa", "the Independent State of Samoa","Samoa", List.of()),
    SMR("SM", "674", "Republika San Marino","San Marino", "the Republic of San Marino","San Marino", List.of()),
    SAU("SA", "682", "Království Saúdská Arábie","Saúdská Arábie", "the Kingdom of Saudi Arabia","Saudi Arabia", List.of()),
    SEN("SN", "686", "Senegalská republika","Senegal", "the Republic of Senegal","Senegal", List.of()),
    SYC("SC", "690", "Seychelská republika","Seychely", "the Republic of Seychelles","Seychelles", List.of()),
    SLE("SL", "694", "Republika Sierra Leone","Sierra Leone", "the Republic of Sierra Leone","Sierra Leone", List.of()),
    SGP("SG", "702", "Singapurská republika","Singapur", "the Republic of Singapore","Singapore", List.of()),
    SVK("SK", "703", "Slovenská republika","Slovensko", "the Slovak Republic","Slovakia", List.of()),
    SVN("SI", "705", "Slovinská republika","Slovinsko", "the Republic of Slovenia","Slovenia", List.of()),
    SOM("SO", "706", "Somálská republika","Somálsko", "the Somali Republic","Somalia", List.of()),
    ARE("AE", "784", "Spojené arabské emiráty","Spojené arabské emiráty", "the United Arab Emirates","United Arab Emirates (the)", List.of()),
    GBR("GB", "826", "Spojené království Velké Británie a Severního Irska","Spojené království", "the United Kingdom of Great Britain and Northern Ireland","United Kingdom (the)", List.of()),
    /**
     * The English short name ends in "(the)", so an exact lookup of "United States" succeeds only
     * through this alias; "united states" matches too, because the comparison ignores case.
     */
    USA("US", "840", "Spojené státy americké","Spojené státy", "the United States of America","United States (the)", List.of("United States")),
    SRB("RS", "688", "Republika Srbsko","Srbsko", "the Republic of Serbia","Serbia", List.of()),
    LKA("LK", "144", "Srílanská demokratická socialistická republika","Srí Lanka", "the Democratic Socialist Republic of Sri Lanka","Sri Lanka", List.of()),
    CAF("CF", "140", "Středoafrická republika","Středoafrická republika", "the Central African Republic","Central African Republic (the)", List.of()),
    SDN("SD", "729", "Súdánská republika","Súdán", "the Republic of the Sudan","Sudan (the)", List.of()),
    SUR("SR", "740", "Surinamská republika","Surinam", "the Republic of Suriname","Suriname", List.of()),
    SJM("SJ", "744", "Svalbard a Jan Mayen","Svalbard a Jan Mayen", "Svalbard and Jan Mayen","Svalbard and Jan Mayen", List.of()),
    SHN("SH", "654", "Svatá Helena, Ascension a Tristan da Cunha","Svatá Helena, Ascension a Tristan da Cunha", "Saint Helena, Ascension and Tristan da Cunha","Saint Helena, Ascension and Tristan da Cunha", List.of()),
    LCA("LC", "662", "Svatá Lucie","Svatá Lucie", "Saint Lucia","Saint Lucia", List.of()),
    BLM("BL", "652", "Svatý Bartoloměj","Svatý Bartoloměj", "Saint Barthélemy","Saint Barthélemy", List.of()),
    KNA("KN", "659", "Svatý Kryštof a Nevis","Svatý Kryštof a Nevis", "Saint Kitts and Nevis","Saint Kitts and Nevis", List.of()),
    MAF("MF", "663", "Svatý Martin (francouzská část)","Svatý Martin (francouzská část)", "Saint Martin (French part)","Saint Martin (French part)", List.of()),
    SXM("SX", "534", "Svatý Martin (nizozemská část)","Svatý Martin (nizozemská část)", "Sint Maarten (Dutch part)","Sint Maarten (Dutch part)", List.of()),
    VAT("VA", "336", "Svatý stolec (Vatikánský městský stát)","Svatý stolec (Vatikánský městský stát)", "Holy See (the) (Vatican City State)","Holy See (the) (Vatican City State)", List.of()),
    STP("ST", "678", "Demokratická republika Svatý Tomáš a Princův ostrov","Svatý Tomáš a Princův ostrov", "the Democratic Republic of Sao Tome and Principe","Sao Tome and Principe", List.of()),
    VCT("VC", "670", "Svatý Vincenc a Grenadiny","Svatý Vincenc a Grenadiny", "Saint Vincent and the Grenadines","Saint Vincent and the Grenadines", List.of()),
    SWZ("SZ", "748", "Svazijské království","Svazijsko", "the Kingdom of Swaziland","Swaziland", List.of()),
    SYR("SY", "760", "Syrská arabská republika","Syrská arabská republika", "the Syrian Arab Republic","Syrian Arab Republic (the)", List.of()),
    SLB("SB", "090", "Šalomounovy ostrovy","Šalomounovy ostrovy", "Solomon Islands (the)","Solomon Islands (the)", List.of()),
    ESP("ES", "724", "Španělské království","Španělsko", "the Kingdom of Spain","Spain", List.of()),
    SWE("SE", "752", "Švédské království","Švédsko", "the Kingdom of Sweden","Sweden", List.of()),
    CHE("CH", "756", "Švýcarská konfederace","Švýcarsko", "the Swiss Confederation","Switzerland", List.of()),
    TJK("TJ", "762", "Republika Tádžikistán","Tádžikistán", "the Republic of Tajikistan","Tajikistan", List.of()),
    TZA("TZ", "834", "Tanzanská sjednocená republika","Tanzanská sjednocená republika", "the United Republic of Tanzania","Tanzania, United Republic of", List.of()),
    THA("TH", "764", "Thajské království","Thajsko", "the Kingdom of Thailand","Thailand", List.of()),
    /**
     * The alias "Taiwan" covers the plain name, since both stored short names carry a
     * parenthesised qualifier.
     */
    TWN("TW", "158", "Tchaj-wan (čínská provincie)","Tchaj-wan (čínská provincie)", "Taiwan (Province of China)","Taiwan (Province of China)", List.of("Taiwan")),
    TGO("TG", "768", "Republika Togo","Togo", "the Togolese Republic","Togo", List.of()),
    TKL("TK", "772", "Tokelau","Tokelau", "Tokelau","Tokelau", List.of()),
    TON("TO", "776", "Království Tonga","Tonga", "the Kingdom of Tonga","Tonga", List.of()),
    TTO("TT", "780", "Republika Trinidad a Tobago","Trinidad a Tobago", "the Republic of Trinidad and Tobago","Trinidad and Tobago", List.of()),
    TUN("TN", "788", "Tuniská republika","Tunisko", "the Republic of Tunisia","Tunisia", List.of()),
    TUR("TR", "792", "Turecká republika","Turecko", "the Republic of Turkey","Turkey", List.of()),
    TKM("TM", "795", "Turkmenistán","Turkmenistán", "Turkmenistan","Turkmenistan", List.of()),
    TUV("TV", "798", "Tuvalu","Tuvalu", "Tuvalu","Tuvalu", List.of()),
    UGA("UG", "800", "Ugandská republika","Uganda", "the Republic of Uganda","Uganda", List.of()),
    UKR("UA", "804", "Ukrajina","Ukrajina", "Ukraine","Ukraine", List.of("Ukraina")),
    URY("UY", "858", "Uruguayská východní republika","Uruguay", "the Eastern Republic of Uruguay","Uruguay", List.of()),
    UZB("UZ", "860", "Republika Uzbekistán","Uzbekistán", "the Republic of Uzbekistan","Uzbekistan", List.of()),
    CXR("CX", "162", "Vánoční ostrov","Vánoční ostrov", "Christmas Island","Christmas Island", List.of()),
    VUT("VU", "548", "Republika Vanuatu","Vanuatu", "the Republic of Vanuatu","Vanuatu", List.of()),
    VNM("VN", "704", "Vietnamská socialistická republika","Vietnam", "the Socialist Republic of Viet Nam","Viet Nam", List.of()),
    TLS("TL", "626", "Demokratická republika Východní Timor","Východní Timor", "the Democratic Republic of Timor-Leste","Timor-Leste", List.of()),
    WLF("WF", "876", "Ostrovy Wallis a Futuna","Wallis a Futuna", "Wallis and Futuna Islands","Wallis and Futuna", List.of()),
    ZMB("ZM", "894", "Zambijská republika","Zambie", "the Republic of Zambia","Zambia", List.of()),
    ESH("EH", "732", "Západní Sahara","Západní Sahara", "Western Sahara","Western Sahara", List.of()),
    /**
     * The last constant is followed by a lone semicolon that closes the constant list before the
     * fields; a constant appended here needs a comma after this one.
     */
    ZWE("ZW", "716", "Republika Zimbabwe","Zimbabwe", "the Republic of Zimbabwe","Zimbabwe", List.of())
    ;

    /**
     * Lombok's RequiredArgsConstructor takes the final fields in declaration order, so the order
     * of these seven fields must match the argument order of every constant above. Swapping two
     * String fields would still compile but would silently mislabel the data. NonNull makes the
     * generated constructor throw NullPointerException for a null argument, and that would fail
     * enum initialization.
     */
    @JsonIgnore
    @Getter @NonNull private final String alpha2;
    /**
     * Kept as a String so that leading zeros survive: AFG stores "004", and getByNumeric compares
     * strings exactly, so "4" finds nothing.
     */
    @JsonIgnore
    @Getter @NonNull private final String numeric;
    /**
     * Each of the four name fields takes part in name matching, but only the two short forms feed
     * getText and therefore the text comparator.
     */
    @JsonIgnore
    @Getter @NonNull private final String czechFullName;
    @JsonIgnore
    @Getter @NonNull private final String czechShortName;
    @JsonIgnore
    @Getter @NonNull private final String englishFullName;
    @JsonIgnore
    @Getter @NonNull private final String englishShortName;
    /**
     * Extra spellings that getMatchNames appends after the seven standard entries. For most
     * constants this is List.of(), meaning no aliases.
     */
    @JsonIgnore
    @NonNull @Getter private final List<String> additionalMatchNames;

    /**
     * Enum constants are initialized before other static fields, so values() already holds every
     * constant when this runs. findByName queries this codebook with findById, and find scans its
     * getAll(); no lookup here reads values() directly.
     */
    public static final Codebook<Country, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @Override
    public String getId() {
        // The id is the constant's name, for example "CZE". Renaming a constant therefore changes
        // its id and its alpha-3 code together.
        return name();
    }

    @JsonIgnore
    public String getAlpha3() {
        // The alpha-3 code has no field of its own. It is the constant name, so it always equals
        // getId.
        return name();
    }

    @JsonIgnore
    public List<String> getMatchNames() {
        // Builds a fresh list on each call. The initial capacity of 7 plus the alias count sizes
        // it exactly; for CZE that is 7 + 7 = 14 entries. Because the list is new, callers may
        // change it without affecting the constant.
        final var names = new ArrayList<String>(7 + additionalMatchNames.size());
        // Fixed order: alpha-3, alpha-2, numeric, Czech full and short, English full and short,
        // then the aliases. Codes come first, so a code input is met before any name.
        names.add(getAlpha3());
        names.add(getAlpha2());
        names.add(getNumeric());
        names.add(getCzechFullName());
        names.add(getCzechShortName());
        names.add(getEnglishFullName());
        names.add(getEnglishShortName());
        // The aliases are copied into the new list, so the result stays mutable even though
        // additionalMatchNames comes from List.of.
        names.addAll(additionalMatchNames);
        return names;
    }

    /**
     * Exact comparison ignoring case against every match name, so "cz", "203", "česko" and "czech
     * republic" all match CZE. No trimming is done, so " Česko" with a leading space fails here.
     * The argument must not be null: binding name::equalsIgnoreCase to a null receiver throws
     * NullPointerException.
     */
    public boolean matchesWithName(String name) {
        // anyMatch stops at the first equal entry, so the order of getMatchNames affects only the
        // time taken, never the result.
        return getMatchNames().stream()
                .anyMatch(name::equalsIgnoreCase);
    }

    /**
     * Works like matchesWithName, except that the argument and every match name first pass through
     * StringUtil.flatString. Two spellings match whenever their flattened forms are equal ignoring
     * case.
     */
    public boolean matchesWithNameFlatted(String name) {
        // The argument is flattened once per call, outside the stream, rather than once per match
        // name.
        final String flattedName = StringUtil.flatString(name);
        // The match list is rebuilt and each entry flattened on every call. The third tier of
        // findByName therefore flattens every name of every constant for one lookup.
        return getMatchNames()
                .stream()
                .map(StringUtil::flatString)
                .anyMatch(flattedName::equalsIgnoreCase);
    }

    public boolean matchesWithAlpha2(String alpha2Code) {
        // Case-sensitive exact comparison: "CZ" matches CZE but "cz" does not. A null argument
        // returns false, because equals is called on the stored code.
        return getAlpha2().equals(alpha2Code);
    }

    public boolean matchesWithAlpha3(String alpha3Code) {
        // Compares with the constant name, case-sensitively; "CZE" matches and "cze" does not. A
        // null argument gives false.
        return getAlpha3().equals(alpha3Code);
    }

    public boolean matchesWithNumeric(String numeric){
        // Exact string comparison, so leading zeros matter: "203" matches CZE, while "0203" and "
        // 203" do not.
        return getNumeric().equals(numeric);
    }

    /**
     * Resolves free text in three tiers, and each tier runs only when the one before it returned
     * empty. Trace "czech republic": the codebook id lookup is tried first. Tier two then compares
     * the input with each country's match names and hits CZE's alias "Czech Republic". The later
     * tiers scan every constant and rebuild its match list, so they cost far more than the first.
     * Unlike the get methods, this returns an empty Optional instead of throwing when nothing
     * matches.
     */
    public static Optional<Country> findByName(String name) {
        // Trying findById first lets an id such as "USA" resolve straight from the codebook,
        // without scanning or building any match lists.
        return CODEBOOK.findById(name)
                .or(() -> find(country -> country.matchesWithName(name)))
                .or(() -> find(country -> country.matchesWithNameFlatted(name)));
    }

    public static Country getByNumeric(String numeric) {
        // An unknown code throws ItemNotFoundException whose message names the code, instead of
        // returning empty. Callers that expect misses should use find with matchesWithNumeric.
        return find(country -> country.matchesWithNumeric(numeric))
                .orElseThrow(() -> new ItemNotFoundException(Country.class, "Numeric code %s".formatted(numeric)));
    }

    public static Country getByAlpha2(String alpha2Code) {
        // Unlike findByName, this lookup is case-sensitive and has no fallback: "CZ" returns CZE,
        // and "cz" throws ItemNotFoundException.
        return find(country -> country.matchesWithAlpha2(alpha2Code))
                .orElseThrow(() -> new ItemNotFoundException(Country.class, "Alpha2 code %s".formatted(alpha2Code)));
    }

    public static Country getByAlpha3(String alpha3Code) {
        // Finds the constant by scanning rather than by id lookup. "CZE" returns CZE and "cze"
        // throws ItemNotFoundException, although findByName would accept "cze" at its second tier.
        return find(country -> country.matchesWithAlpha3(alpha3Code))
                .orElseThrow(() -> new ItemNotFoundException(Country.class, "Alpha3 code %s".formatted(alpha3Code)));
    }

    // at most one country may match the predicate
    public static Optional<Country> find(Predicate<Country> matchPredicate) {
        // Every matching constant is collected into a list first, so the whole table is scanned
        // even after a hit. DataUtils.requireMaxOne then turns that list into the returned
        // Optional; it also receives Country.class and the predicate.
        return DataUtils.requireMaxOne(CODEBOOK.getAll().stream().filter(matchPredicate).toList(), Country.class, matchPredicate);
    }

    @Override
    public StaticallyLocalizedText getText() {
        // The English short name is the base text and the Czech short name is added as its Czech
        // form. Full names never appear, so the text for CZE holds "Czech Republic (the)" and
        // "Česko".
        return Texts.ofStaticallyLocalized(englishShortName)
                .addCzech(czechShortName);
    }

    /**
     * Returns a comparator that orders countries by their text localized to the given locale.
     * Ordering follows that locale's Collator rather than raw char order; in Czech, for example,
     * names starting with "Č" sort after "C" instead of after "Z".
     */
    public static Comparator<Country> getTextComparator(Locale locale) {
        // The collator is fetched once, when the comparator is built, and the lambda reuses it for
        // every comparison.
        final Collator coll = Collator.getInstance(locale);
        return (o1, o2) -> {
            // When tryLocalize yields nothing for the locale, the empty string is used. A Collator
            // places the empty string before any non-empty one, so such countries collect at the
            // start of a sorted list.
            final var text1 = o1.getText().tryLocalize(locale).orElse("");
            final var text2 = o2.getText().tryLocalize(locale).orElse("");
            return coll.compare(text1, text2);
        };
    }

}
