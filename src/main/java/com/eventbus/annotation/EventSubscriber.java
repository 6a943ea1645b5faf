package com.eventbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an object registered with {@link com.vs.commontools.event.EventBus} that
 * receives every posted {@link com.vs.commontools.event.EventMessage}. The method must take one
 * EventMessage parameter; it is called on the main thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscriber {
}
