/*
 * Delivers one event to a list of subscribers, in list order, as a task for an ordered thread
 * pool. For each subscriber it runs updateGuiBefore on the Swing event thread and waits for it to
 * finish. It then runs onEvent on the current thread, and finally runs updateGuiAfter on the event
 * thread, either waiting for it or queuing it. If one subscriber fails, the error is logged and
 * the remaining subscribers still get the event. Events of the same class share an order key
 * unless the event supplies its own key.
 */
package com.dalralix.dds2.greed.gui.core;

import com.dalralix.dds4.common.orderedExecutor.OrderedThreadPoolExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderedEventPublisher<T extends IEvent> implements OrderedThreadPoolExecutor.OrderedRunnable {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrderedEventPublisher.class);

  private final List<IEventSubscriber<T>> subscribers;
  private final T event;

  public OrderedEventPublisher(List<IEventSubscriber<T>> subscribers, T event) {
    this.subscribers = subscribers;
    this.event = event;
  }

  public List<IEventSubscriber<T>> getSubscribers() {
    return subscribers;
  }

  public IEvent getEvent() {
    return event;
  }

  public void run() {
    // Running this on the event thread is refused because SwingUtilities.invokeAndWait throws an
    // Error when it is called from that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      throw new IllegalStateException("Do not call in Event Dispatch Thread!");
    }
    for (final IEventSubscriber<T> subscriber : subscribers) {
      try {
        publish(subscriber, event);
      } catch (Throwable e) {
        Throwable t = e;
        // Unwraps the exception so the log shows what the subscriber's GUI hook actually threw,
        // not the wrapper added by invokeAndWait.
        if (t instanceof InvocationTargetException) {
          InvocationTargetException e1 = (InvocationTargetException) t;
          t = e1.getTargetException() == null ? e1 : e1.getTargetException();
        }
        LOGGER.error("Failed to publish event <" + event + ">, order key <" + getOrderKey() + ">, reason <" + t.getLocalizedMessage() + ">", t);
      }
    }
  }

  private void publish(final IEventSubscriber<T> subscriber, final T event) throws InvocationTargetException, InterruptedException {
    if (subscriber.isUpdateGuiBefore()) {
      SwingUtilities.invokeAndWait(new Runnable() {
        @Override
        public void run() {
          subscriber.updateGuiBefore(event);
        }
      });
    }
    if (subscriber.isOnEvent()) {
      subscriber.onEvent(event);
    }
    if (subscriber.isUpdateGuiAfter()) {
      // When waiting is on, this worker holds until the GUI update is done; when it is off, the
      // next subscriber starts while the update is still queued.
      if (subscriber.waitForUpdateGuiAfterIsFinished()) {
        SwingUtilities.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            subscriber.updateGuiAfter(event);
          }
        });
      } else {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            subscriber.updateGuiAfter(event);
          }
        });
      }
    }
  }

  public Object getOrderKey() {
    // An event that is an OrderedTask supplies its own key; any other event uses its class name as
    // the key, so all events of that class get the same key.
    if (event instanceof OrderedThreadPoolExecutor.OrderedTask) {
      return ((OrderedThreadPoolExecutor.OrderedTask) event).getOrderKey();
    }
    return event.getClass().getName();
  }
}
