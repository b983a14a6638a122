/*
 * Offers three requests, one of them twice, and checks that removing by value takes one copy at a
 * time while size and contains stay in step.
 */
package eu.ixmero.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The queue of pending controller requests keeps its count of each request in step. */
public class CountingBlockingQueueTest {

    @Test
    public void removingARequestTakesOneEntryAndLowersItsCount() {
        CountingBlockingQueue<String> queue = new CountingBlockingQueue<>();
        queue.offer("read 1");
        queue.offer("read 2");
        queue.offer("read 1");

        // Only one of the two "read 1" entries goes, so two entries remain and the other copy
        // still counts.
        assertTrue(queue.remove("read 1"));
        assertEquals(2, queue.size());
        assertTrue(queue.contains("read 1"));
        assertTrue(queue.remove("read 1"));
        assertFalse(queue.contains("read 1"));
        assertFalse(queue.remove("read 3"));
        // The no-argument remove takes the head, now the only entry left.
        assertEquals("read 2", queue.remove());
    }
}
