package app.tracking;

/**
 * Stand-in for the analytics upload service, which is not rebuilt here: it keeps the local
 * dispatch period and counts the dispatches asked for; nothing is uploaded.
 */
public class Dispatcher {

	private int localDispatchPeriod;
	private int dispatchCount;

	public synchronized void dispatchLocalHits() {
		dispatchCount++;
	}

	public synchronized void setLocalDispatchPeriod(int seconds) {
		localDispatchPeriod = seconds;
	}

	public synchronized int getLocalDispatchPeriod() {
		return localDispatchPeriod;
	}

	public synchronized int getDispatchCount() {
		return dispatchCount;
	}

}
