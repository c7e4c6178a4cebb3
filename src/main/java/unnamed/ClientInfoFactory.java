/*
 * Keeps a context and two cache stores fixed at construction and hands them, with each requested
 * id, to ClientInfo.create.
 */
package unnamed;

import android.content.Context;

public class ClientInfoFactory {

	public final CacheStore primaryStore;
	public final CacheStore secondaryStore;
	public final Context context;

	public ClientInfoFactory(Context context, CacheStore primaryStore, CacheStore otherStore) {
		this.context = context;
		this.primaryStore = primaryStore;
		this.secondaryStore = otherStore;
	}

	public ClientInfo create(String id) {
		return ClientInfo.create(context, primaryStore, secondaryStore, id);
	}
}
