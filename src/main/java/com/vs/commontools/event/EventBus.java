package com.vs.commontools.event;

import android.os.Handler;
import android.os.Looper;

import com.eventbus.annotation.EventSubscriber;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide event bus. Every posted message goes to each method of every registered object that
 * carries {@link EventSubscriber} and takes one {@link EventMessage} parameter, always on the
 * main thread: a post on the main thread delivers at once, a post from another thread is handed
 * to the main looper.
 */
public class EventBus {

    private static final EventBus sInstance = new EventBus();

    private final List<Subscription> mSubscriptions = new ArrayList<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return sInstance;
    }

    /**
     * Registering an object that is already registered does nothing.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (mSubscriptions) {
            if (indexOf(subscriber) >= 0) {
                return;
            }
            mSubscriptions.add(new Subscription(subscriber, findSubscriberMethods(subscriber)));
        }
    }

    /**
     * Unregistering an object that is not registered does nothing.
     */
    public void unregister(Object subscriber) {
        synchronized (mSubscriptions) {
            int index = indexOf(subscriber);
            if (index >= 0) {
                mSubscriptions.remove(index);
            }
        }
    }

    public void post(final EventMessage message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }

    private void dispatch(EventMessage message) {
        // A copy, so handlers may post, register or unregister while the message is delivered.
        List<Subscription> subscriptions;
        synchronized (mSubscriptions) {
            subscriptions = new ArrayList<>(mSubscriptions);
        }
        for (Subscription subscription : subscriptions) {
            // An object unregistered by an earlier handler gets no more messages.
            if (!isRegistered(subscription)) {
                continue;
            }
            for (Method method : subscription.methods) {
                invoke(method, subscription.subscriber, message);
            }
        }
    }

    private static void invoke(Method method, Object subscriber, EventMessage message) {
        try {
            method.invoke(subscriber, message);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isRegistered(Subscription subscription) {
        synchronized (mSubscriptions) {
            for (Subscription s : mSubscriptions) {
                if (s == subscription) {
                    return true;
                }
            }
            return false;
        }
    }

    private int indexOf(Object subscriber) {
        for (int i = 0; i < mSubscriptions.size(); i++) {
            if (mSubscriptions.get(i).subscriber == subscriber) {
                return i;
            }
        }
        return -1;
    }

    private static List<Method> findSubscriberMethods(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.isAnnotationPresent(EventSubscriber.class)
                    && params.length == 1 && params[0] == EventMessage.class) {
                // Public methods of a non-public class are not callable without this.
                method.setAccessible(true);
                methods.add(method);
            }
        }
        return methods;
    }

    private static class Subscription {
        final Object subscriber;
        final List<Method> methods;

        Subscription(Object subscriber, List<Method> methods) {
            this.subscriber = subscriber;
            this.methods = methods;
        }
    }
}
