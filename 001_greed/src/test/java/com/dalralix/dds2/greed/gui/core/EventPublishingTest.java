/*
 * Checks how GreedContext and OrderedEventPublisher deliver events: on which thread each phase of
 * an AppActionEvent runs, whether events published on the ordered lane finish in publishing order,
 * and how a publisher walks its subscribers when one of them throws. Step and recordingEvent turn
 * each phase into a log entry tagged with its thread, so one assertion checks both order and
 * thread. Every test builds its own log, so the tests share no state. The last test shows that a
 * publisher must be run off the event dispatch thread.
 */
package com.dalralix.dds2.greed.gui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class EventPublishingTest {

    /**
     * Records phase names into a shared list, tagging each with the thread that ran it.
     */
    private static final class Step {
        final List<String> log;

        Step(List<String> log) {
            this.log = log;
        }

        void add(String name) {
            // For example, "before" called on the Swing event thread is stored as "before@EDT",
            // and called on any other thread as "before@worker".
            log.add(name + (SwingUtilities.isEventDispatchThread() ? "@EDT" : "@worker"));
        }
    }

    /**
     * The two flags go straight to the AppActionEvent constructor; the second case of the next
     * test shows that with guiBefore false no "before" entry appears at all.
     */
    private static AppActionEvent recordingEvent(final Step step, boolean guiBefore, boolean guiAfter) {
        return new AppActionEvent(GreedContext.getInstance(), guiBefore, guiAfter) {
            @Override
            public void updateGuiBefore() {
                step.add("before");
            }

            @Override
            public void doAction() {
                step.add("action");
            }

            @Override
            public void updateGuiAfter() {
                step.add("after");
            }
        };
    }

    @Test
    public void publishedEventRunsGuiBeforeThenWorkThenGuiAfter() throws Exception {
        // The list is synchronized because entries are added from both the event thread and a
        // worker thread.
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        // The log is checked right after this call, so the test relies on it returning only after
        // the after phase has run.
        GreedContext.publishEventCompletelySync(recordingEvent(new Step(log), true, true), 5000L);
        assertEquals(Arrays.asList("before@EDT", "action@worker", "after@EDT"), log);

        // The same list is reused, so it is emptied before the second case, where the GUI-before
        // phase is switched off.
        log.clear();
        GreedContext.publishEventCompletelySync(recordingEvent(new Step(log), false, true), 5000L);
        assertEquals(Arrays.asList("action@worker", "after@EDT"), log);
    }

    @Test
    public void orderedEventsRunOneAfterAnotherInPublishingOrder() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        // The latch counts down once per event, so the wait further down ends as soon as all 20
        // have run.
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            // each event is a different class, so only the ordered lane keeps them in sequence
            GreedContext.publishEvent(new AppActionEvent(this, false, false) {
                @Override
                public void doAction() {
                    try {
                        // Sleeping 0, 1 or 2 ms (n % 3) gives the events different lengths; for
                        // example, event 2 sleeps 2 ms and event 3 sleeps none, so unordered
                        // execution would likely finish them out of sequence.
                        Thread.sleep(n % 3);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    order.add(n);
                    done.countDown();
                }
            }, true);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Position i must hold i, so a single swapped pair fails the test.
        for (int i = 0; i < 20; i++) {
            assertEquals(Integer.valueOf(i), order.get(i));
        }
    }

    /**
     * An empty event type; the publisher uses its class name as the order key, as asserted below.
     */
    private static final class Named implements IEvent {
    }

    @Test
    public void publisherServesSubscribersInListOrderAndGoesOnAfterAFailure() throws Exception {
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        // Its onEvent throws, so only its GUI-before entry is expected in the log; its GUI-after
        // entry never appears.
        IEventSubscriber<Named> failing = new EventAdapter<Named>(true, true, false, false) {
            @Override
            public void updateGuiBefore(Named event) {
                log.add("first-before");
            }

            @Override
            public void onEvent(Named event) {
                throw new IllegalStateException("broken subscriber");
            }

            @Override
            public void updateGuiAfter(Named event) {
                log.add("first-after");
            }
        };
        IEventSubscriber<Named> second = new EventAdapter<Named>(false, true, true, true) {
            @Override
            public void updateGuiBefore(Named event) {
                log.add("second-before");
            }

            @Override
            public void onEvent(Named event) {
                log.add("second-event");
            }

            @Override
            public void updateGuiAfter(Named event) {
                log.add("second-after");
            }
        };
        // The list order (failing first, then second) is the order the publisher is expected to
        // serve them.
        OrderedEventPublisher<Named> publisher = new OrderedEventPublisher<>(Arrays.asList(failing, second), new Named());
        assertEquals(Named.class.getName(), publisher.getOrderKey());
        // run is called directly on the test thread, which is not the event thread. The expected
        // log shows that the exception from the first subscriber does not stop the second one.
        publisher.run();
        assertEquals(Arrays.asList("first-before", "second-event", "second-after"), log);
    }

    @Test(expected = IllegalStateException.class)
    public void publisherRefusesToRunOnTheEventDispatchThread() throws Throwable {
        final OrderedEventPublisher<Named> publisher = new OrderedEventPublisher<>(Collections.<IEventSubscriber<Named>>emptyList(), new Named());
        try {
            // invokeAndWait wraps whatever the runnable throws in an InvocationTargetException, so
            // the cause is rethrown to match the expected IllegalStateException. The empty
            // subscriber list shows that the refusal comes before any subscriber is served.
            SwingUtilities.invokeAndWait(publisher);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
