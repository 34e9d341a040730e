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
import cz.sollania.portaro.finance.FinanceConfig;
import cz.sollania.portaro.finance.FinanceConverterConfig;
import cz.sollania.portaro.integ.feign.FeignConfig;
import cz.sollania.portaro.loan.IllConfig;
import cz.sollania.portaro.loan.IllViewConfig;
import cz.sollania.portaro.loan.MailLoanConfig;
import cz.sollania.portaro.loan.ProvidedSeekingConfig;
import cz.sollania.portaro.loan.SeekingConfig;
import cz.sollania.portaro.messages.MessageConfig;
import cz.sollania.portaro.messages.MessageViewConfig;
import cz.sollania.portaro.oai.provider.impl.OaiProviderConfig;
import cz.sollania.portaro.proveniencesmap.HistoricalPlaceConfig;
import cz.sollania.portaro.record.binding.RecordBindingConfig;
import cz.sollania.portaro.record.export.RecordExportConfig;
import cz.sollania.portaro.record.export.RecordExportSpecConfig;
import cz.sollania.portaro.record.grid.RecordTableConfig;
import cz.sollania.portaro.scheduler.SchedulingConfig;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerConfig;
import cz.sollania.portaro.thumbnail.ThumbnailConfig;
import cz.sollania.portaro.user.UserCoreConfig;
import cz.sollania.portaro.user.payment.provider.csobgw.PaymentCsobGwConfig;
import cz.sollania.portaro.user.payment.provider.gopay.PaymentGopayConfig;
import cz.sollania.portaro.user.payment.provider.gpwebpay.PaymentGpwebpayConfig;
import cz.sollania.portaro.util.UtilConfig;
import cz.sollania.portaro.verbisbox.info.VerbisboxItemInfoConfig;
import cz.sollania.portaro.verbisbox.update.VerbisboxUpdateConfig;
import cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerConfig;
import cz.sollania.portaro.verbisboxer.manager.VerbisboxerNotificationConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Gathers the module configurations into one class, so importing this single class brings all of
 * their beans into the Spring context.
 */
@Configuration
@Import({
        // The order of this list isn't alphabetical and isn't relied on for dependencies between
        // modules. Spring resolves those through bean injection. New modules only need to be added
        // here, and the position in the list doesn't matter.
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
        FinanceConfig.class,
        FinanceConverterConfig.class,
        LdapConfig.class,
        HistoricalPlaceConfig.class,
        IfisConfig.class,
        ImporterConfig.class,
        IllConfig.class,
        IllViewConfig.class,
        MessageConfig.class,
        MessageViewConfig.class,
        MetabaseConfig.class,
        MailLoanConfig.class,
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
        ThumbnailConfig.class,
        UserCoreConfig.class,
        VerbisboxUpdateConfig.class,
        VerbisboxItemInfoConfig.class,
        VerbisboxerNotificationConfig.class,
        VerbisboxerManagerConfig.class,
        UnisSynchronizationConfig.class,
        UnobSynchronizationConfig.class,
        UtilConfig.class,
        WalletConfig.class,
        ZiskejConfig.class,
        ZiskejIllConfig.class
})
public class ModuleConfig {
}
