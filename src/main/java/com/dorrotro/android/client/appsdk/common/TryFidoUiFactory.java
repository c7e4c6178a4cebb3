package com.dorrotro.android.client.appsdk.common;

public abstract class TryFidoUiFactory {

	/**
	 * Default factory, returning plain or hybrid DefaultTryFidoUi instances.
	 */
	public static TryFidoUiFactory instance = new TryFidoUiFactory()
    {

		@Override
		public ITryFidoUi createTryFidoUiInstance() {
			return new DefaultTryFidoUi(false);
		}

		@Override
		public ITryFidoUi createTryHybridUiInstance() {
			return new DefaultTryFidoUi(true);
		}
	};

	/**
	 * Creates an instance of @link{ITryFidoUi} that implements Try Fido UI
	 * to be used when {@code IAppSDK.process} is called.
	 * @return instance of ITryFidoUi
	 */
	public abstract ITryFidoUi createTryFidoUiInstance();

	/**
	 * Creates an instance of @link{ITryFidoUi} that implements Try Hybrid UI
	 * to be used when {@code IAppSDK.process} is called.
	 * @return instance of ITryFidoUi
	 */
	public abstract ITryFidoUi createTryHybridUiInstance();

	/**
   	 * Retrieve an instance of TryFidoUiFactory to be used to create the ITryFidoUi instance.
   	 * @return The instance of the @link{TryFidoUiFactory} to be used.
   	 */
	public static TryFidoUiFactory getInstance()
	{
		return instance;
	}


	/**
   	 * Replaces the default implementation of TryFidoUiFactory.
	 * The default implementation will return an instance of @link{DefaultTryFidoUi}.
   	 * @param newInstance An instance of the @link{TryFidoUiFactory} interface.
   	 */
	public static void setInstance(TryFidoUiFactory newInstance)
	{
		// Writes are synchronized but getInstance reads without a lock, so the replacement should
		// be installed before any process call.
		synchronized(TryFidoUiFactory.class)
		{
			TryFidoUiFactory.instance = newInstance;
		}
	}



}
