/*
 * Priority queue that keeps a per-value occurrence count beside its elements, so membership is a
 * hash lookup instead of a scan. Each value is wrapped in a SequencedEntry stamped from a shared
 * counter. Entries order by the value's natural order, then by stamp, so equal values leave in
 * insertion order. Compound operations hold `lock` and update both the inner PriorityBlockingQueue
 * and `counts`. take and the timed poll wait on the inner queue outside `lock` with `taking` set.
 * An offerChecked during that wait sets `dirty`, and awaitNotDirty holds back other operations
 * until endTake has counted out the taken entry, cleared both flags and notified.
 */
package eu.ixmero.generic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import eu.ixmero.util.AppLog;

/**
 * A prioritising {@link BlockingQueue} that falls back to FIFO ordering if priorities are equal.
 * <p>
 * Occurrences of each element are counted, so {@link #contains(Object)} is a map lookup.
 * </p>
 */
public final class CountingBlockingQueue<T> implements BlockingQueue<T> {
	/**
	 * Shared by every entry of this queue, so each new entry gets a stamp above all earlier ones
	 * and a re-offered value sorts after earlier equal ones.
	 */
	private final AtomicLong sequenceCounter = new AtomicLong();

	private final PriorityBlockingQueue<SequencedEntry> queue;

	/**
	 * Maps each value to the number of its entries; a key exists only while that number is at
	 * least 1.
	 */
	private final Map<T, Integer> counts;

	/**
	 * True while one thread waits on the inner queue in take or the timed poll.
	 */
	boolean taking = false;
	Object lock = new Object();

	final class SequencedEntry implements Comparable<SequencedEntry> {
		private final long sequence = sequenceCounter.getAndIncrement();
		private final T value;

		@Override
		public int compareTo(SequencedEntry e) {
			// The null comparator makes CompareToBuilder compare values through Comparable, so
			// values must implement it. Example: equal values with stamps 3 and 7 compare as -1,
			// so the stamp-3 entry is taken first.
			return new org.apache.commons.lang3.builder.CompareToBuilder().append(this.value, e.value, null).append(this.sequence, e.sequence).toComparison();
		}

		public SequencedEntry(T value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value.toString();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			result = prime * result + (int) (sequence ^ (sequence >>> 32));
			return result;
		}

		/**
		 * Entries are equal only with equal values and the same stamp, so two offers of one value
		 * stay distinct and queue.remove(entry) removes just one.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			@SuppressWarnings("unchecked")
			SequencedEntry other = (SequencedEntry) obj;
			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			if (sequence != other.sequence)
				return false;
			return true;
		}
	}
	
	/**
	 * Set when an element is offered via {@link #offerChecked(Object, boolean)} while a take is waiting.
	 * Other operations wait until the take has finished and cleared the flag, to keep {@link #counts}
	 * consistent with {@link #queue}.
	 */
	boolean dirty = false;

	/**
	 * Returns the count before the change, or null if the value was absent; at count 1 the key is
	 * removed rather than set to 0. Example: 3 becomes 2, returning 3.
	 */
	private Integer decrementCount(final T value) {
		synchronized (counts) {
			Integer currentCount = counts.get(value);
			if (currentCount == null) {
				return null;
			} else if (currentCount == 1) {
				return counts.remove(value);
			} else {
				return counts.put(value, currentCount - 1);
			}
		}
	}

	/**
	 * Returns the previous count, or null for a new value; example: 2 becomes 3, returning 2.
	 */
	private Integer incrementCount(final T value) {
		synchronized (counts) {
			return counts.put(value, counts.containsKey(value) ? 1 + counts.get(value) : 1);
		}
	}

	public CountingBlockingQueue() {
		this.queue = new PriorityBlockingQueue<CountingBlockingQueue<T>.SequencedEntry>();
		this.counts = new HashMap<T, Integer>();
	}

	public CountingBlockingQueue(int initialCapacity) {
		this.queue = new PriorityBlockingQueue<CountingBlockingQueue<T>.SequencedEntry>(6000);
		this.counts = new HashMap<T, Integer>(6000);
	}

	@Override
	public final boolean isEmpty() {
		return this.queue.isEmpty();
	}
	
	@Override
	public final boolean addAll(Collection<? extends T> c) {
		if(c == null) throw new NullPointerException();
		if(c == this) throw new IllegalArgumentException();
		boolean f = false;
		for(T t : c) {
			if(add(t)) f = true;
		}
		return f;
	}
	
	@Override
	public final boolean containsAll(Collection<?> c) {
		for(Object o : c) {
			if(!contains(o)) return false;
		}
		return true;
	}
	
	@Override
	public final int size() {
		return this.queue.size();
	}
	
	@Override
	public final int remainingCapacity() {
		return this.queue.remainingCapacity();
	}

	@Override
	public final boolean removeAll(Collection<?> c) {
		synchronized(lock) {
			awaitNotDirty();
			boolean f = false;
			Iterator<T> it = this.iterator();
			while(it.hasNext()) {
				if(c.contains(it.next())) {
					it.remove();
					f = true;
				}
			}
			return f;
		}
	}
	
	@Override
	public final boolean retainAll(Collection<?> c) {
		synchronized(lock) {
			awaitNotDirty();
			boolean f = false;
			Iterator<T> it = this.iterator();
			while(it.hasNext()) {
				if(!c.contains(it.next())) {
					it.remove();
					f = true;
				}
			}
			return f;
		}
	}
	
	/**
	 * Must be called holding `lock`, since lock.wait releases and reacquires it. An interrupt is
	 * logged and waiting goes on; the thread's interrupt flag is restored once dirty is false.
	 */
	private final void awaitNotDirty() {
		boolean interrupted = false;
		while(dirty) {
			try {
				lock.wait();
			} catch(InterruptedException e) {
				AppLog.error("Waiting interrupted",e);
				interrupted = true;
			}
		}
		if(interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public final T remove() {
		synchronized (lock) {
			SequencedEntry result = this.queue.remove();
			T value = result.value;
			decrementCount(value);
			
			return value;
		}
	}

	@Override
	public final T element() {
		SequencedEntry result = this.queue.element();
		return result.value;
	}


	@Override
	public final boolean add(T element) {
		return offer(element);
	}

	@Override
	public final boolean offer(T element) {
		synchronized (lock) {
			// The count rises before the entry is queued, both under `lock`; the unbounded inner
			// queue accepts every offer.
			incrementCount(element);
			return this.queue.offer(new SequencedEntry(element));			
		}
	}
	
	/**
	 * offer(...) with a prior check if the element is already existing in the queue
	 * 
	 * @return true if the element has been appended
	 */
	public final boolean offerChecked(T element,boolean overwrite) {
		synchronized (lock) {
			// With overwrite true the membership check is skipped and a duplicate entry is
			// appended.
			if(!overwrite && this.contains(element)) {
				return false;
			} else {
				// The waiting taker may wake on this element before its count is lowered, so other
				// operations must wait for endTake.
				if(taking) {
					dirty = true;
				}
				return offer(element);				
			}
		}
	}

	@Override
	public final void put(T element) {
		offer(element);
	}

	@Override
	public final boolean offer(T element, long timeout, TimeUnit unit) {
		synchronized (lock) {
			awaitNotDirty();
			incrementCount(element);
			return this.queue.offer(new SequencedEntry(element), timeout, unit);
		}
	}

	@Override
	public final T poll() {
		synchronized (lock) {
			awaitNotDirty();			
			SequencedEntry entry = this.queue.poll();
			if (entry == null)
				return null;

			decrementCount(entry.value);
			return entry.value;
		}
	}

	@Override
	public final synchronized T take() throws InterruptedException {
		synchronized (lock) {
			// Waits while a take runs or a flagged offer is pending, so at most one thread blocks
			// in the inner take.
			while(dirty || taking) {
				lock.wait();
			}
			taking = true;
		}
		SequencedEntry result = null;
		try {
			// Runs outside `lock` so offers can still get in and wake this taker; endTake in
			// finally resets the flags even on interruption, with a null entry.
			result = this.queue.take();
		} finally {
			endTake(result);
		}
		return result.value;
	}

	/**
	 * Counts out the taken entry, if there is one, and resets both flags. Notifying wakes callers
	 * waiting in awaitNotDirty and other takers, also when the take was interrupted.
	 */
	private void endTake(SequencedEntry entry) {
		synchronized (lock) {
			if(entry != null) decrementCount(entry.value);
			dirty = false;
			taking = false;
			lock.notifyAll();
		}
	}
	
	@Override
	public final T poll(long timeout, TimeUnit unit) throws InterruptedException {
		// Example: a 2-second timeout sets the deadline 2,000,000,000 ns ahead; time spent waiting
		// for the flags is deducted from what the inner poll gets, and an expired deadline returns
		// null.
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		synchronized (lock) {
			while(dirty || taking) {
				long remaining = deadline - System.nanoTime();
				if(remaining <= 0) return null;
				TimeUnit.NANOSECONDS.timedWait(lock, remaining);
			}
			taking = true;
		}
		SequencedEntry entry = null;
		try {
			entry = this.queue.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
		} finally {
			endTake(entry);
		}
		return entry == null ? null : entry.value;
	}

	@Override
	public final T peek() {
		synchronized (lock) {
			SequencedEntry entry = this.queue.peek();
			return entry == null ? null : entry.value;
		}
	}

	@Override
	public final boolean remove(Object element) {
		synchronized (lock) {
			awaitNotDirty();
			@SuppressWarnings("unchecked")
			T value = (T) element;
			// Entries are matched by their value; the count drops only for an entry removed.
			for (SequencedEntry entry : this.queue) {
				// queue.remove(entry) matches value and stamp, so only this entry goes even if the
				// value occurs several times.
				if (java.util.Objects.equals(entry.value, value) && this.queue.remove(entry)) {
					decrementCount(value);
					return true;
				}
			}
			return false;
		}

	}

	@Override
	public final boolean contains(Object element) {
		synchronized (lock) {
			awaitNotDirty();
			// Relies on counts dropping keys at zero; a value with no entries has no key.
			return this.counts.containsKey(element);
		}
	}

	@Override
	public final Object[] toArray() {
		synchronized (lock) {
			ArrayList<Object> list = new ArrayList<Object>();
			for(SequencedEntry entry : queue) {
				list.add(entry.value);
			}
			return list.toArray();
		}
	}
	
	@Override
	public final String toString() {
		return queue.toString();
	}
	
	@Override
	public final int drainTo(Collection<? super T> c) {
		synchronized (lock) {
			awaitNotDirty();
			ArrayList<SequencedEntry> list = new ArrayList<SequencedEntry>();
			// Draining into a temporary list first lets each value be counted out; the result is
			// the number drained.
			int i = queue.drainTo(list);
			for(SequencedEntry e : list) {
				c.add(e.value);
				decrementCount(e.value);
			}
			return i;
		}
	}
	
	@Override
	public final int drainTo(Collection<? super T> c, int maxElements) {
		synchronized (lock) {
			awaitNotDirty();
			ArrayList<SequencedEntry> list = new ArrayList<SequencedEntry>();
			int i = queue.drainTo(list, maxElements);
			for(SequencedEntry e : list) {
				c.add(e.value);
				decrementCount(e.value);
			}
			return i;
		}
	}
	
	@Override
	public final void clear() {
		synchronized (lock) {
			awaitNotDirty();
			this.queue.clear();
			this.counts.clear();
		}
	}
	
	@Override
	public final <T> T[] toArray(T[] a) {
		return java.util.Arrays.asList(toArray()).toArray(a);
	}
	
	@Override
	public final Iterator<T> iterator() {
		return new Iterator<T>() {
			Iterator<SequencedEntry> backing = queue.iterator();
			T current = null;
			
			@Override
			public final void remove() {
				// Removes the entry last returned by next() and lowers that value's count; called
				// before next(), the backing iterator fails before any count changes.
				backing.remove();
				decrementCount(current);	
			}
			
			@Override
			public final T next() {
				return current = backing.next().value;
			}
			
			@Override
			public final boolean hasNext() {
				return backing.hasNext();
			}
		};
	}

	@Override
	public final int hashCode() {
		return new org.apache.commons.lang3.builder.HashCodeBuilder().append(queue).append(sequenceCounter).toHashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof CountingBlockingQueue)) return false;
		@SuppressWarnings("unchecked")
		CountingBlockingQueue<T> other = (CountingBlockingQueue<T>) obj;
		return new org.apache.commons.lang3.builder.EqualsBuilder().append(queue, other.queue).append(sequenceCounter, other.sequenceCounter).isEquals();
	}
}
