package air.com.joongang.jsunday.A2013.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The priority of a preview request. Like {@link air.com.joongang.jsunday.A2013.content.LoadPriority},
 * a positive compareTo means this request has the higher priority: first by its {@link LoadReason},
 * then the one its generator vended earlier.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {
	/**
	 * Why a preview is loaded. Earlier in the enum is the higher priority.
	 */
	public enum LoadReason {
		IN_VIEW,
		MEMORY_PRE_CACHE,
		DISK_PRE_CACHE
	}

	/**
	 * Vends the priorities for one kind of request, each one below the one vended before it, so
	 * requests are served in the order they were made.
	 */
	public static class PreviewLoadPriorityGenerator {
		private final LoadReason _reason;
		private final AtomicLong _nextSequenceNumber = new AtomicLong(0);

		public PreviewLoadPriorityGenerator(LoadReason reason) {
			_reason = reason;
		}

		public PreviewLoadPriority next() {
			// getAndIncrement keeps the numbers unique when requests come from several threads.
			return new PreviewLoadPriority(_reason, _nextSequenceNumber.getAndIncrement());
		}
	}

	private final LoadReason _reason;
	private final long _sequenceNumber;

	PreviewLoadPriority(LoadReason reason, long sequenceNumber) {
		_reason = reason;
		_sequenceNumber = sequenceNumber;
	}

	@Override
	public int compareTo(PreviewLoadPriority rhs) {
		if (_reason != rhs._reason) {
			// Ordinals are 0 to 2, so the difference cannot overflow: IN_VIEW against
			// DISK_PRE_CACHE gives 2, and IN_VIEW ranks higher.
			return rhs._reason.ordinal() - _reason.ordinal();
		}
		// A lower sequence number ranks higher: 3 against 5 gives 1. Comparing rather than
		// subtracting avoids long-to-int overflow.
		return (_sequenceNumber < rhs._sequenceNumber) ? 1 : ((_sequenceNumber == rhs._sequenceNumber) ? 0 : -1);
	}

	@Override
	public String toString() {
		return "load reason:" + _reason + ", sequence number:" + _sequenceNumber;
	}
}
