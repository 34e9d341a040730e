package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.comment.Comment;
import cz.sollania.portaro.search.facet.FacetTypeCreationCommand;
import cz.sollania.portaro.search.facet.FacetTypeEditationCommand;
import cz.sollania.portaro.search.lucene.facets.FacetType;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sdi.SdiRequest;

/**
 * Akce nutné autorizovat
 */
public class SecurityActions {

    /**
     * Autentifikace uživatele - přepnutí active user
     */
    public static final Action<BasicUser> AUTH_SWITCH_ACTIVE_USER = Action.withSubject("AuthSwitchActiveUser", BasicUser.class);

    /**
     * Vložení komentáře ke dokumentu
     */
    public static final Action<Comment> COMMENT_ADD = Action.withSubject("CommentCreate", Comment.class);

    /**
     * Mazání komentářů
     */
    public static final Action<Void> COMMENTS_DELETE = Action.withoutSubject("CommentsDelete");

    /**
     * Mazání konkrétního komentáře
     */
    public static final Action<Comment> COMMENT_DELETE = Action.withSubject("CommentDelete", Comment.class);


    /**
     * Použití SDI
     */
    public static final Action<Void> SDI_USE = Action.withoutSubject("SdiUse");

    /**
     * Uložení SDIčka
     */
    public static final Action<SdiRequest> SDI_SAVE = Action.withSubject("SdiCreate", SdiRequest.class);

    /**
     * Zobrazení SDI požadavků uživatele
     */
    public static final Action<BasicUser> USER_SDI_REQUESTS_SHOW = Action.withSubject("UserSdiRequestsShow", BasicUser.class);

    /**
     * Zobrazení všech SDI požadavků v systému
     */
    public static final Action<Void> ALL_SDI_REQUESTS_SHOW = Action.withoutSubject("AllSdiRequestsShow");



    /**
     * Použití navštívených dokumentů
     */
    public static final Action<Void> VISITED_DOCUMENTS_USE = Action.withoutSubject("VisitedDocumentsUse");



    /**
     * Zobrazení statistik
     */
    public static final Action<Void> STATS_SHOW = Action.withoutSubject("StatsShow");


    /**
     * Zobrazení pomocných nástrojů
     */
    public static final Action<Void> UTIL_SHOW = Action.withoutSubject("UtilShow");

    /**
     * Spouštění servisních příkazů apod. skrze pomocné nástroje
     */
    public static final Action<String> SERVICE_COMMAND_RUN = Action.withSubject("ServiceCommandRun", String.class);

    /**
     * Zobrazení logu
     */
    public static final Action<Void> LOG_SHOW = Action.withoutSubject("LogShow");

    /**
     * Spuštění GC
     */
    public static final Action<Void> SYSTEM_GC = Action.withoutSubject("SystemGc");

    /**
     * Spuštění restartu celého systému
     */
    public static final Action<Void> SYSTEM_RESTART = Action.withoutSubject("SystemRestart");

    /**
     * Nastavení systému jako takového
     */
    public static final Action<Void> SETTINGS_EDIT = Action.withoutSubject("SettingsEdit");

    /**
     * Nastavení lokalizace systému
     */
    public static final Action<Void> LOCALIZATION_EDIT = Action.withoutSubject("LocalizationEdit");

    /**
     * Nastavení designu
     */
    public static final Action<Void> DESIGN_EDIT = Action.withoutSubject("DesignEdit");

    /**
     * Nastavení facet
     */
    public static final Action<Void> FACETS_EDIT = Action.withoutSubject("FacetsEdit");

    /**
     * Nastavení konkrétní facety
     */
    public static final Action<FacetType> FACET_EDIT = Action.withSubject("FacetsEdit", FacetType.class);

    /**
     * Vytvoření typu facety
     */
    public static final Action<FacetTypeCreationCommand> FACET_TYPE_CREATE = Action.withSubject("FacetTypeCreate", FacetTypeCreationCommand.class);

    /**
     * Editace typu facety
     */
    public static final Action<FacetTypeEditationCommand> FACET_TYPE_EDIT = Action.withSubject("FacetTypeEdit", FacetTypeEditationCommand.class);

    /**
     * Editace (správa) typů facet vůbec
     */
    public static final Action<Void> FACET_TYPE_EDIT_ANY = Action.withoutSubject("FacetTypeEditAny");

    /**
     * Spuštění synchronizace s cizím systémem
     */
    public static final Action<Void> FOREIGN_SYSTEM_SYNCHRONIZATION_RUN = Action.withoutSubject("ForeignSystemSynchronizationRun");

    /**
     * Nastavení zobrazovače médií
     */
    public static final Action<Void> MEDIA_VIEWER_EDIT = Action.withoutSubject("MediaViewerEdit");

    /**
     * Správa souborů
     */
    public static final Action<Void> FILES_MANAGE = Action.withoutSubject("FilesManage");


    /**
     * Zobrazení evidence souborů
     */
    public static final Action<Void> FILES_SHOW = Action.withoutSubject("FilesShow");

    /**
     * Zobrazení konkrétního souboru
     */
    public static final Action<IdentifiedFile> FILE_SHOW = Action.withSubject("FileShow", IdentifiedFile.class);

    /**
     * Zobrazení textu konkrétního souboru
     */
    public static final Action<IdentifiedFile> FILE_TEXT_SHOW = Action.withSubject("FileTextShow", IdentifiedFile.class);

    /**
     * Použití tendrů
     */
    public static final Action<Void> TENDERS_USE = Action.withoutSubject("TendersUse");

    /**
     * Zobrazení umístění
     */
    public static final Action<Void> PLACEMENTS_SHOW = Action.withoutSubject("PlacementsShow");

    /**
     * Vytvoření umístění
     */
    public static final Action<Void> PLACEMENT_CREATE = Action.withoutSubject("PlacementsCreate");

    /**
     * Editace umístění
     */
    public static final Action<Location> PLACEMENT_EDIT = Action.withSubject("PlacementEdit", Location.class);

    /**
     * Smazání umístění
     */
    public static final Action<Location> PLACEMENT_DELETE = Action.withSubject("PlacementDelete", Location.class);

    /**
     * Editace lokace
     */
    public static final Action<Location> LOCATION_EDIT = Action.withSubject("LocationEdit", Location.class);

    /**
     * Smazání lokace
     */
    public static final Action<Location> LOCATION_DELETE = Action.withSubject("LocationDelete", Location.class);

    /**
     * Editace oddělení
     */
    public static final Action<Department> DEPARTMENT_EDIT = Action.withSubject("DepartmentEdit", Department.class);

    /**
     * Smazání oddělení
     */
    public static final Action<Department> DEPARTMENT_DELETE = Action.withSubject("DepartmentDelete", Department.class);



    /**
     * Zobrazení evidence uživatelů
     */
    public static final Action<Void> USERS_SHOW = Action.withoutSubject("UsersShow");

    /**
     * Zobrazení evidence uživatelů oddělení
     */
    public static final Action<Department> USERS_SHOW_OF_DEPARTMENT = Action.withSubject("UsersShowOfDepartment", Department.class);

    /**
     * Zobrazení konkrétního uživatele
     */
    public static final Action<BasicUser> USER_SHOW = Action.withSubject("UserShow", BasicUser.class);

    /**
     * Vytvoření uživatele
     */
    public static final Action<Void> USER_CREATE = Action.withoutSubject("UserCreate");

    /**
     * Editace konkrétního uživatele
     */
    public static final Action<BasicUser> USER_EDIT = Action.withSubject("UserEdit", BasicUser.class);

    /**
     * Smazání konkrétního uživatele
     */
    public static final Action<BasicUser> USER_DELETE = Action.withSubject("UserDelete", BasicUser.class);


    /**
     * Prodloužení registrovaného období uživatele
     */
    public static final Action<User> USER_REGISTRATION_PERIOD_EXTEND = Action.withSubject("UserRegistrationPeriodExtend", User.class);

    /**
     * Tisk registrační smlouvy uživatele
     */
    public static final Action<User> USER_REGISTRATION_AGREEMENT_PRINT = Action.withSubject("UserRegistrationAgreementPrint", User.class);

    /**
     * Tisk uživatele
     */
    public static final Action<User> USER_PRINT = Action.withSubject("UserPrint", User.class);

    /**
     * Editace nastavení uživatele
     */
    public static final Action<BasicUser> USER_PREFERENCES_EDIT = Action.withSubject("UserPreferencesEdit", BasicUser.class);



    /**
     * Export evidence o osobních údajích uživatele
     */
    public static final Action<BasicUser> USER_PERSONAL_DATA_EVIDENCE_EXPORT = Action.withSubject("UserPersonalDataEvidenceExport", BasicUser.class);



    /**
     * Vytvoření softwarového uživatele
     */
    public static final Action<Void> SOFTWARE_USER_CREATE = Action.withoutSubject("SoftwareUserCreate");


    /**
     * Zaslní e-mailové zprávy uživateli
     */
    public static final Action<Void> SEND_EMAIL_TO_USER = Action.withoutSubject("SendEmailToUser");

    /**
     * Zaslní SMS zprávy uživateli
     */
    public static final Action<Void> SEND_SMS_TO_USER = Action.withoutSubject("SendSmsToUser");

    /**
     * Zobrazení korespondence s knihovníkem
     */
    public static final Action<Void> SHOW_LIBRARIAN_MESSAGE = Action.withoutSubject("ShowLibrarianMessage");


    /**
     * Zobrazení fultextového vyhledávání ve zpráv knihovníkem
     */
    public static final Action<Void> MESSAGE_SEARCH = Action.withoutSubject("MessageSearch");

    /**
     * Zobrazení inventur
     */
    public static final Action<Void> INVENTORIES_SHOW = Action.withoutSubject("InventoriesShow");

    /**
     * Zobrazení aktivních klientských sezení
     */
    public static final Action<Void> ACTIVE_CLIENT_SESSIONS_SHOW = Action.withoutSubject("ActiveClientSessions");

    /**
     * Synchronizace dat s foreign systémem
     */
    public static final Action<Void> FOREIGN_SYSTEM_SYNCHRONIZATION = Action.withoutSubject("ForeignSystemSynchronization");


    /**
     * Import dat
     */
    public static final Action<Void> IMPORT_DATA = Action.withoutSubject("ImportData");


}
