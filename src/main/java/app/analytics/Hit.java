package app.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.tracking.Clock;

/**
 * A hit's data, one object per type, and the senders that deliver it.
 */
public class Hit {

	private final Clock clock;
	private final long timestamp;
	/**
	 * Keys are exact classes: add stores a value under its runtime class, so getData of a parent
	 * type won't find a subclass instance.
	 */
	private final Map<Class<?>, Object> data = new HashMap<Class<?>, Object>();
	private final List<HitSender> senders = new ArrayList<HitSender>();

	Hit(Clock clock) {
		this.clock = clock;
		timestamp = clock.currentTimeMillis();
	}

	/**
	 * A new hit, stamped now, with this one's data and senders; changing its lists leaves this one
	 * as it is.
	 */
	public Hit copy() {
		Hit hit = new Hit(clock);
		// Only the map is new; the data objects are the same instances this hit holds.
		hit.data.putAll(data);
		hit.senders.addAll(senders);
		return hit;
	}

	/**
	 * The data of that type, made and added when the hit has none.
	 */
	public <T> T getData(Class<T> type) {
		Object value = data.get(type);
		if (value == null) {
			try {
				value = type.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalArgumentException("Hit data needs a public no-argument constructor: " + type, e);
			}
			data.put(type, value);
		}
		return type.cast(value);
	}

	/**
	 * Replaces any data of the same type.
	 */
	public void add(Object value) {
		data.put(value.getClass(), value);
	}

	public List<HitSender> getSenders() {
		return senders;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
