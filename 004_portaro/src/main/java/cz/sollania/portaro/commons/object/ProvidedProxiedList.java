/*
 * Backs a ProxiedList with a provider that is asked again on each getList call, so the contents
 * follow whatever it currently returns.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ProvidedProxiedList<E> extends ProxiedList<E> {

	@NonNull
	private final Provider<@NonNull List<E>> listProvider;

	/**
	 * Adapts an AllValuesProvider by using its getAll as the list provider.
	 */
	public ProvidedProxiedList(@NonNull final AllValuesProvider<E> allValuesProvider) {
		this.listProvider = allValuesProvider::getAll;
	}

	@Override
	protected List<E> getList() {
		return listProvider.get();
	}

}
