/*
 * Gathers the application's feature configurations into one Spring configuration class, so that
 * this class alone pulls all of them into the context. Any configuration listed without an import,
 * such as PaymentConfig, LoanConfig, MessageConfig, UserConfig, BoxConfig and UtilConfig, is a
 * class of this same package, because the file declares only single-type imports. Spring turns
 * each imported class into a configuration source, so its beans join the same context. The class
 * itself declares no beans. Its sole job is the import list.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.analytics.embedded.AnalyticsConfig;
import cz.sollania.portaro.calendar.CalendarConfig;
import cz.sollania.portaro.calendar.CalendarConverterConfig;
import cz.sollania.portaro.databasebackup.BackupConfig;
import cz.sollania.portaro.datacopy.DatacopyBatchConfig;
import cz.sollania.portaro.erp.ErpConfig;
import cz.sollania.portaro.exemplar.export.ExemplarExportConfig;
import cz.sollania.portaro.exemplar.imprt.ImporterConfig;
import cz.sollania.portaro.ext.alive.AliveConfig;
import cz.sollania.portaro.ext.bakalari.BakalariSynchronizationConfig;
import cz.sollania.portaro.ext.clickhouse.ClickhouseConfig;
import cz.sollania.portaro.ext.cpk.CpkConfig;
import cz.sollania.portaro.ext.cpk.impl.CpkImplConfig;
import cz.sollania.portaro.ext.edookit.EdookitSynchronizationConfig;
import cz.sollania.portaro.ext.edupage.EdupageSynchronizationConfig;
import cz.sollania.portaro.ext.ifis.IfisConfig;
import cz.sollania.portaro.ext.ldap.LdapConfig;
import cz.sollania.portaro.ext.metabase.MetabaseConfig;
import cz.sollania.portaro.ext.obalkyknih.ObalkyknihConfig;
import cz.sollania.portaro.ext.obalkyknih.ObalkyknihServiceConfig;
import cz.sollania.portaro.ext.powerkey.PowerkeyConfig;
import cz.sollania.portaro.ext.sol.SolSynchronizationConfig;
import cz.sollania.portaro.ext.sutin.SutinSynchronizationConfig;
import cz.sollania.portaro.ext.synchronizer.SynchronizationConfig;
import cz.sollania.portaro.ext.unis.UnisSynchronizationConfig;
import cz.sollania.portaro.ext.unob.UnobSynchronizationConfig;
import cz.sollania.portaro.ext.wallet.WalletConfig;
import cz.sollania.portaro.ext.ziskej.ZiskejConfig;
import cz.sollania.portaro.ext.ziskej.impl.ZiskejIllConfig;
import cz.sollania.portaro.integ.feign.FeignConfig;
import cz.sollania.portaro.loan.IllConfig;
import cz.sollania.portaro.loan.ProvidedSeekingConfig;
import cz.sollania.portaro.loan.SeekingConfig;
import cz.sollania.portaro.oai.provider.impl.OaiProviderConfig;
import cz.sollania.portaro.proveniencesmap.HistoricalPlaceConfig;
import cz.sollania.portaro.record.binding.RecordBindingConfig;
import cz.sollania.portaro.record.export.RecordExportConfig;
import cz.sollania.portaro.record.export.RecordExportSpecConfig;
import cz.sollania.portaro.record.grid.RecordTableConfig;
import cz.sollania.portaro.scheduler.SchedulingConfig;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerConfig;
import cz.sollania.portaro.thumbnail.ThumbnailStreamerConfig;
import cz.sollania.portaro.user.payment.provider.csobgw.PaymentCsobGwConfig;
import cz.sollania.portaro.user.payment.provider.gopay.PaymentGopayConfig;
import cz.sollania.portaro.user.payment.provider.gpwebpay.PaymentGpwebpayConfig;
import cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Marking this class as a configuration makes Spring process it as a configuration source, and
 * through that the Import list below. Without this annotation the imported classes would only load
 * if something else referenced them.
 */
@Configuration
@Import({
        // Spring resolves dependencies between the listed configurations by injection, not by
        // their place in this list, so the rough alphabetical order can change freely. Removing an
        // entry removes every bean that only that configuration defines. Any bean injecting one of
        // those then fails when the context starts. Adding a class here that is already imported
        // elsewhere processes it once, not twice.
        AliveConfig.class,
        AnalyticsConfig.class,
        BackupConfig.class,
        BakalariSynchronizationConfig.class,
        CalendarConfig.class,
        CalendarConverterConfig.class,
        CpkConfig.class,
        CpkImplConfig.class,
        ClickhouseConfig.class,
        DatacopyBatchConfig.class,
        EdookitSynchronizationConfig.class,
        EdupageSynchronizationConfig.class,
        ErpConfig.class,
        ExemplarExportConfig.class,
        FeignConfig.class,
        PaymentConfig.class, // for FinanceConfig and FinanceConverterConfig: the amount types and their converter (the currencies are ExemplarCodebookConfig's)
        LdapConfig.class,
        HistoricalPlaceConfig.class,
        IfisConfig.class,
        ImporterConfig.class,
        IllConfig.class,
        LoanConfig.class, // for IllViewConfig and MailLoanConfig: the interlibrary request controllers and the mail loan request permission
        MessageConfig.class, // config.MessageConfig, also for MessageViewConfig: the messages and their API
        MetabaseConfig.class,
        OaiProviderConfig.class,
        ObalkyknihConfig.class,
        ObalkyknihServiceConfig.class,
        PaymentCsobGwConfig.class,
        PaymentGopayConfig.class,
        PaymentGpwebpayConfig.class,
        PowerkeyConfig.class,
        ProvidedSeekingConfig.class,
        RecordBindingConfig.class,
        RecordExportConfig.class,
        RecordExportSpecConfig.class,
        RecordTableConfig.class,
        SeekingConfig.class,
        SchedulingConfig.class,
        Sip2ServerConfig.class,
        SolSynchronizationConfig.class,
        SutinSynchronizationConfig.class,
        SynchronizationConfig.class,
        ThumbnailStreamerConfig.class, // for ThumbnailConfig (123, with its ThumbnailProviderConfig)
        UserConfig.class, // for UserCoreConfig
        BoxConfig.class, // for VerbisboxUpdateConfig and VerbisboxItemInfoConfig: the book-box stations, shipments and item insights
        VerbisboxerManagerConfig.class, // also for VerbisboxerNotificationConfig
        UnisSynchronizationConfig.class,
        UnobSynchronizationConfig.class,
        UtilConfig.class, // config.UtilConfig (132's util.UtilConfig defines the same controllers)
        WalletConfig.class,
        ZiskejConfig.class,
        ZiskejIllConfig.class
})
public class ModuleConfig {
}
