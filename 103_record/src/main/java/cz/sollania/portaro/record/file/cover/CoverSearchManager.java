package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@RequiredArgsConstructor
public class CoverSearchManager {
	
	@NonNull
	private final Provider<List<BatchCoverImporter>> coverImportersProvider;
	@NonNull
	private final CoversToSearchLoader coversToSearchLoader;
	@NonNull
	private final UnfoundCoverDeleter unfoundCoverDeleter;
	@NonNull
	private final ExecutorService executorService;
	/**
	 * One shared instance is handed to all importers, so stop and reset affect every running
	 * search.
	 */
	@NonNull
	private final CanContinueProvider canContinueProvider = new CanContinueProvider();
	@NonNull
	private final TransactionTemplate readonlyTransactionTemplate;
	
	private List<BatchCoverImporter> cachedCoverImporters;
	
	/**
	 * Spustí vyhledávání obálek dokumentům, které ještě obálku nemají.
	 * Každý importér běží ve vlastní úloze executoru, takže se metoda ihned vrátí
	 * a načítání obálek probíhá asynchronně.
	 */
	public void startCoverSearching(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {

		// Reset must come first to clear a previous forced stop, then the deadline is set six
		// hours from now.
		canContinueProvider.reset();
		canContinueProvider.setSearchingTime(Calendar.HOUR, 6);

		//smazat staré záznamy o nenalezených obálkách
		deleteConnectionProblemUnfoundedCoversDatabase();
		// Cleanup runs before importers start, letting records older than the retention windows be
		// searched again in this run.
		deleteOldUnfoundedCoversDatabase();

		log.info("Cover downloading started");
				
		// Fresh importers are fetched each run and also replace the cache used for status
		// reporting.
		List<BatchCoverImporter> coverImporters = getNewCoverImporters();

		for  ( final BatchCoverImporter coverImporter : coverImporters
		) {
			executorService.submit(() -> {
				// Each call reads the next first page of up to ten records in its own read-only
				// transaction, so records already handled must drop out of the loader's results
				// for progress to be made.
				Provider<List<Record>> recordsListProvider = () -> readonlyTransactionTemplate
						.execute(status -> coversToSearchLoader.getAll(coverImporter.getServiceName(), Range.forFirstPage(10)));

				coverImporter.run(recordsListProvider, canContinueProvider, currentDepartment, currentAuth);
			});
		}

	}


	/*
		načítací metoda, kterou voláme dosti často, takže si importéry uloží do paměti,
		aby se stále nepořizovaly nové
	 */
	private List<BatchCoverImporter> getCoverImporters() {
		// Not synchronized; concurrent first calls may each fetch the importer list.
		if (cachedCoverImporters == null) {
			cachedCoverImporters = coverImportersProvider.get();
		}
		return cachedCoverImporters;
	}


	/*
		Získá nové importéry a uloží je do paměti.
	 */
	private List<BatchCoverImporter> getNewCoverImporters() {
		cachedCoverImporters = coverImportersProvider.get();
		return cachedCoverImporters;
	}

	/**
	 * Smaže záznamy o obálkách nenalezených kvůli problému se spojením, starší než dva týdny.
	 */
	public void deleteConnectionProblemUnfoundedCoversDatabase() {
		// Connection failures expire after two weeks, sooner than the three months for other
		// failures, as they are likely transient.
		Date olderThanDate = DateUtils.addWeeks(new Date(), -2);
		unfoundCoverDeleter.deleteConnectionProblemedOlderThan(olderThanDate);
	}

	/**
	 * Smaže záznamy o nenalezených obálkách starší než tři měsíce.
	 */
	public void deleteOldUnfoundedCoversDatabase() {
		Date olderThanDate = DateUtils.addMonths(new Date(), -3);
		unfoundCoverDeleter.deleteOlderThan(olderThanDate);
	}
	
	/**
	 * Řekne všem importérům v aktuálním vyhledávání, že musí skončit.
	 * Nemusí to ihned znamenat, že i skončí, musejí se zeptat canContinueProvideru,
	 * zda mohou pokračovat.
	 */
	public void zastavVyhledavaniObalek() {
		canContinueProvider.stopSearching();
	}
	
	//stav importérů po řádcích: služba, stav, počet hledaných, počet nalezených, začátek a konec posledního hledání
	public Object[][] getStavVyhledavaniObalek() {
		List<BatchCoverImporter> coverImporters = getCoverImporters();
		// One row per importer with six columns, in the order listed above the method.
		Object[][] stavyLoaderu = new Object[coverImporters.size()][6];
		
		for (int i = 0; i < coverImporters.size(); i++) {
			stavyLoaderu[i][0] = coverImporters.get(i).getServiceName();
			stavyLoaderu[i][1] = coverImporters.get(i).getState();
			stavyLoaderu[i][2] = coverImporters.get(i).getNumOfSearchedCoversLastTime();
			stavyLoaderu[i][3] = coverImporters.get(i).getNumOfFoundedCoversLastTime();
			stavyLoaderu[i][4] = coverImporters.get(i).getLastSomeCoversSearchStartTime();
			stavyLoaderu[i][5] = coverImporters.get(i).getLastSomeCoversSearchStopTime();
		}
		
		return stavyLoaderu;
	}
	
	
	/**
	 * Určuje, zda importéry mohou pokračovat: dokud nevypršel nastavený čas konce
	 * a dokud nebylo vynuceno zastavení.
	 */
	private static class CanContinueProvider implements Provider<Boolean> {
		
		/**
		 * These fields are not volatile, so importer threads are not guaranteed to see a stop or
		 * new deadline promptly.
		 */
		private boolean forceStop;
		
		private long stopTime;
		
		public CanContinueProvider() {
			super();
			
			reset();
			
		}

		@Override
		public Boolean get() {
			// With stopTime 0 after reset, this returns false until setSearchingTime is called.
			return System.currentTimeMillis() < stopTime && !forceStop;
		}

		/**
		 * Nastaví, po jaké době začne metoda get vracet false, tj. kdy se má vyhledávání obálek zastavit
		 * @param timeUnit Calendar.HOUR nebo jiná konstanta calendaru
		 * @param countOfTimeUnits napr. 4 v kombinaci s Calendar.HOUR
		 */
		public void setSearchingTime(int timeUnit, int countOfTimeUnits) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(timeUnit, countOfTimeUnits);

			this.setStopTime(calendar.getTimeInMillis());

		}
		
		public void setStopTime(long stopTime) {
			this.stopTime = stopTime;
		}
		
		public void stopSearching() {
			this.forceStop = true;
		}
		
		/**
		 * Zruší vynucené zastavení a vynuluje čas konce.
		 */
		public void reset() {
			this.forceStop = false;
			this.stopTime = 0;
		}
	}

}
