package CyriVel;

/** Tells whether a connection is busy: requests of it are being sent (by other threads). */
final class BusyChecker
{
	private BusyChecker()
	{
	}

	static boolean isBusy(ConnectionProperties connection)
	{
		return connection.requestsInFlight.get() > 0;
	}
}
