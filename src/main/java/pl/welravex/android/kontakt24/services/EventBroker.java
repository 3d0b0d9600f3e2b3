/*
 * Static publish-subscribe hub: a subscriber registers for one or more message kinds, and
 * broadcastMessage calls each subscriber registered for that kind with an untyped data object. All
 * state lives in one static map from message kind to a set of subscribers, shared by every caller
 * in the process. A subscriber stays registered until it is unsubscribed, either from one kind, a
 * list of kinds, or all of them.
 */
package pl.welravex.android.kontakt24.services;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;

public class EventBroker {
    public enum Message {
        Login, Logout, LoginCancelled, UploadCompleted, ShowPage, SharingEnabled, SharingDisabled
    }

    public interface ISubscriber {
        void onBroadcastReceived(Message message, Object data);
    }

    /**
     * A kind gets its set on first subscribe and keeps it even after the set empties. Because it
     * is a HashSet, subscribing the same object twice for one kind still gives a single delivery.
     */
    private static EnumMap<Message, HashSet<ISubscriber>> messagesSubscribed = new EnumMap<>(Message.class);

    public static void subscribe(ISubscriber subscriber, Message... messages) {
        for (Message msg : messages) {
            subscribe(subscriber, msg);
        }
    }

    public static void subscribe(ISubscriber subscriber, Message message) {
        if (!messagesSubscribed.containsKey(message)) {
            messagesSubscribed.put(message, new HashSet<ISubscriber>());
        }

        messagesSubscribed.get(message).add(subscriber);
    }

    /**
     * Removes the subscriber from every kind it was registered under; kinds that were never
     * subscribed to are not in the map and are not visited.
     */
    public static void unsubscribe(ISubscriber subscriber) {
        for (Message message : messagesSubscribed.keySet()) {
            HashSet<ISubscriber> subscribers = messagesSubscribed.get(message);

            if (subscribers.contains(subscriber)) {
                subscribers.remove(subscriber);
            }
        }
    }

    /**
     * Returns without change if no one has ever subscribed to this kind.
     */
    public static void unsubscribe(ISubscriber subscriber, Message message) {
        if (!messagesSubscribed.containsKey(message)) {
            return;
        }

        HashSet<ISubscriber> subscribers = messagesSubscribed.get(message);

        if (subscribers.contains(subscriber)) {
            subscribers.remove(subscriber);
        }
    }

    public static void unsubscribe(ISubscriber subscriber, ArrayList<Message> messageKeys) {
        for (Message msg : messageKeys) {
            unsubscribe(subscriber, msg);
        }
    }

    /**
     * Delivery is synchronous on the caller's thread, and the order among subscribers is not
     * defined. A kind with no subscribers does nothing.
     */
    public static void broadcastMessage(Message message, Object data) {
        if (messagesSubscribed.containsKey(message)) {
            for (ISubscriber subscriber : messagesSubscribed.get(message)) {
                subscriber.onBroadcastReceived(message, data);
            }
        }
    }
}
