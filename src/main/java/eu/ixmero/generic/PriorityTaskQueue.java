package eu.ixmero.generic;

import eu.ixmero.ft12.Prioritized;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public final class PriorityTaskQueue<EntryType extends Prioritized> implements Iterable<EntryType> {
    /**
     * Holds one FIFO deque per level, where the list index is the priority. Higher indexes are
     * dequeued first. All access is guarded by this.
     */
    private List<ArrayDeque<EntryType>> priorityLevels;

    /**
     * Creates a new FIFO task queue that supports enqueueing tasks with different
     * priorities.
     *
     * @param numPriorityLevels the number of priority levels allowed in the queue.
     *                          There must be at least one priority level.
     */
    public PriorityTaskQueue(int numPriorityLevels) {
    	priorityLevels = new ArrayList<>(numPriorityLevels);
    	for(int n = 0; n < numPriorityLevels; ++n) {
            priorityLevels.add(new ArrayDeque<EntryType>());
        }
    }
    
    /**
     * Enqueue a Prioritized object. Elements will be enqueued in FIFO order with
     * respect to other elements of the same priority. Copies of the entry at lower
     * priorities are removed. If the entry is already queued at its own or a higher
     * priority, it is not enqueued again.
     *
     * @param value
     */
    public final void enqueue(EntryType value) {
        if (value == null) {
            return;
        }
        synchronized (this) {
            // getPriority must lie in 0..numPriorityLevels-1, otherwise get throws
            // IndexOutOfBoundsException. Removal and lookup use equals, so equal entries count as
            // the same task.
            for(int n = 0; n < value.getPriority(); n++) {
                priorityLevels.get(n).remove(value);
            }
            for(int n = value.getPriority() + 1; n < priorityLevels.size(); n++) {
                // An equal entry already queued at a higher level is kept, and this one is
                // dropped.
                if(priorityLevels.get(n).contains(value)) return;
            }
            ArrayDeque<EntryType> level = priorityLevels.get(value.getPriority());
            // An equal entry already at this level keeps its place.
            if(!level.contains(value)) {
            	level.addLast(value);
            	notifyAll();
            }
        }
    }
    
    /**
     * Remove the entry from the queue and place it in front of all entries
     * with identical priority. See {@link #enqueue(Prioritized)} for more.
     *
     * @param value
     */
    public final void moveToFront(EntryType value) {
        if(value==null) return;
        synchronized(this) {
            ArrayDeque<EntryType> level = priorityLevels.get(value.getPriority());
            level.remove(value);
            // Unlike enqueue, this leaves copies at other levels in place.
            level.addFirst(value);
            notifyAll();
        }
    }

	/**
	 * Re-queue a list of items to the front of the queue.
	 *
	 * @param items
	 */
	public final void requeueAll(List<EntryType> items) {
		// items must not be null. Null elements inside it are skipped.
		if(items.isEmpty()) return;
		synchronized (this) {
			// Walks backwards and pushes each item to the front, which keeps the list order. For
			// example, [a, b] ends up as a, b at the head of their level.
			for (int n = items.size() - 1; n >= 0; n--) {
				EntryType item = items.get(n);
				if (item != null) {
					ArrayDeque<EntryType> level = priorityLevels.get(item.getPriority());
					level.remove(item);
					level.addFirst(item);
					notifyAll();
				}
			}
		}
	}
    
    /**
     * Dequeue the next entry from the queue. If the queue is empty, waits once
     * until notified. Higher-priority elements are dequeued first. Of elements with
     * the same priority, the one enqueued the earliest is dequeued.
     *
     * @return The dequeued element, or <code>null</code> if interrupted or still empty.
     */
    public final synchronized EntryType takeNext() {
        // Waits only once, so a thread that is woken while another has already taken the element
        // still gets null.
        if (isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        
        // start dequeueing at the high-priority elements...
        for(int n = priorityLevels.size() - 1; n >= 0; n--) {
            if(!priorityLevels.get(n).isEmpty()) {
                return priorityLevels.get(n).pop();
            }
        }        
        // did not find anything
        return null;
    }

	/**
	 * Dequeue the next entry from the queue. Higher-priority elements are
	 * dequeued first. Of elements with the same priority, the one enqueued the
	 * earliest is dequeued.
	 * If the queue is empty, this method waits up to 10 milliseconds;
	 * the argument is not used.
	 *
	 * @param timeoutMillis not used
	 * @return the dequeued element, or <code>null</code> if the queue is still empty
	 */
	public final synchronized EntryType pollWithDelay(long timeoutMillis) throws InterruptedException {
		if (isEmpty()) {
			// The wait releases this monitor so that enqueue can add an element and notify.
			wait(10);
		}
		// start dequeueing at the high-priority elements...
		for (int n = priorityLevels.size() - 1; n >= 0; n--) {
			if (!priorityLevels.get(n).isEmpty()) {
				return priorityLevels.get(n).pop();
			}
		}
		// did not find anything
		return null;
	}
    
    /** 
     * Removes and returns all entries in the queue, highest priority first.
     * @return A list with all items that are dequeued.
     */
    public final synchronized List<EntryType> drainAll() {
    	// Calling size here is fine because the monitor is reentrant.
    	List<EntryType> list = new ArrayList<EntryType>(size());
    	Deque<EntryType> level;
    	for (int n = priorityLevels.size() - 1; n >= 0; n--) {
    		level=priorityLevels.get(n);
    		while (!level.isEmpty()) {
    			list.add(level.pop());
    		}
    	}
        return list;
    }
    
    // totally gives the size of all priority entries
    public final synchronized int size() {
        int size = 0;
        for(Deque<EntryType> level : priorityLevels) {
            size+=level.size();
        }
        return size;
    }

    private boolean isEmpty() {
        return size()==0;
    }

	/** 
	 * iterates over all entries, highest priority first
	 */
	@Override
	public final Iterator<EntryType> iterator() {
		org.apache.commons.collections4.iterators.IteratorChain<EntryType> it = new org.apache.commons.collections4.iterators.IteratorChain<EntryType>();
		for(int n=priorityLevels.size()-1;n>=0;--n) {
			it.addIterator(priorityLevels.get(n).iterator());
		}
		return it;
	}
}
