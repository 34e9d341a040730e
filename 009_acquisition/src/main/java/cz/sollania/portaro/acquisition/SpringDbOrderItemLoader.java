/*
 * Loads order items from the pol_objed table by id and caches each loaded item for one minute. A
 * single id is looked up in the cache first and, on a miss, goes through DataUtils with this
 * loader. The batch load builds a SELECT with an IN clause, maps each row to an OrderItemEntity
 * with mapRow, converts the list to OrderItem objects and puts every result into the cache.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbOrderItemLoader implements OrderItemLoader, RowMapper<OrderItemEntity> {

	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;

	@NonNull
	private final QueryFactory queryFactory;

	@NonNull
	private final ByIdLoadable<Currency, String> currencyLoader;

	@NonNull
	private final Converter<List<? extends OrderItemEntity>, List<OrderItem>> entitiesToOrderItemsConverter;

	@NonNull
	private final DynamicCache<OrderItem> cache = GuavaTimedDynamicCache.ofIdentified(Duration.ofMinutes(1L), false);

	@Override
	public OrderItem getById(@NonNull Integer id) {
		Optional<OrderItem> cached = cache.findById(id);
		// A miss hands this loader and the id to DataUtils.getByIdUsingAllByIds; only a hit is
		// served without touching the database here.
		return cached.orElseGet(() -> DataUtils.getByIdUsingAllByIds(this, OrderItem.class, id));
	}

	public List<OrderItem> getAllByIds(@NonNull List<Integer> ids) {
		// Returns early so no query with an empty IN list is built.
		if (ids.isEmpty()) {
			return List.of();
		}

		SelectQuery sq = queryFactory.newSelectQuery();
		sq.from("pol_objed");
		// The query takes the asked items, whatever their state (a fulfilled or canceled item too).
		sq.where().and().in("id_polobj", ids);

		List<OrderItemEntity> entities = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
		List<OrderItem> orderItems = entitiesToOrderItemsConverter.convert(entities);

		// Each result is cached under its own id, so later getById calls within the minute skip
		// the query; ids with no matching row put nothing into the cache.
		orderItems.forEach(persisted -> cache.add(persisted.getId(), persisted));
		return orderItems;
	}

	@Override
	public OrderItemEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
		// The NotNull helpers read required columns; volume, supplier, last urge date, supply date
		// and note may come back as null.
		@NonNull Integer id = DbUtils.getIntegerNotNull(rs, "id_polobj");
		@NonNull Integer documentId = DbUtils.getIntegerNotNull(rs, "fk_zaz");
		Integer volumeId = DbUtils.getInteger(rs, "fk_vol");
		Integer supplierAuthorityId = DbUtils.getInteger(rs, "fk_dod");
		@NonNull String accountId = DbUtils.getStringNotNull(rs, "fk_uctu");
		@NonNull Integer stateId = DbUtils.getIntegerNotNull(rs, "vyrizeno");
		@NonNull Integer supplyTypeId = DbUtils.getIntegerNotNull(rs, "typ_obj");
		@NonNull Integer orderedQuantity = DbUtils.getIntegerNotNull(rs, "poc_obj");
		@NonNull Integer suppliedQuantity = DbUtils.getIntegerNotNull(rs, "poc_dod");
		@NonNull Instant orderDate = DbUtils.instantNotNull(rs, "dat_obj");
		Instant lastUrgeDate = DbUtils.instantOrNull(rs, "dat_urg");
		Instant supplyDate = DbUtils.instantOrNull(rs, "dat_dod");
		@NonNull Integer urgePeriodDays = DbUtils.getIntegerNotNull(rs, "urg_lhuta");
		// The amount is always paired with the currency loaded under code CZK, a lookup made once
		// per row.
		@NonNull BigDecimal priceCZK = DbUtils.bigDecimalNotNull(rs, "cena_kc");
		String note = rs.getString("poznamka");

		return new OrderItemEntity(
				id,
				documentId,
				volumeId,
				supplierAuthorityId,
				accountId,
				stateId,
				supplyTypeId,
				orderedQuantity,
				suppliedQuantity,
				orderDate,
				lastUrgeDate,
				supplyDate,
				urgePeriodDays,
				new Price(priceCZK, currencyLoader.getById("CZK")),
				note
		);
	}
}
