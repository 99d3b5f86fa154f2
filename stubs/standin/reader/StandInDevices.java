/*
 * Stand-in for the card readers themselves (devices that cannot be had here): what sits in each
 * reader, by its Bluetooth address, and its battery. Tests and runs insert or remove a card as a
 * person would; the vendor SDK stand-ins (c.a.a) read it and tell the app.
 */
package standin.reader;

import com.zallador.wrapper.device.ApduChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInDevices {

    /** Told when the card in a reader changes. */
    public interface Observer {
        void onCardChanged(String address, boolean present);
    }

    private static final Map<String, ApduChannel> cards = new ConcurrentHashMap<>();
    private static final Map<String, Integer> batteries = new ConcurrentHashMap<>();
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    private StandInDevices() {
    }

    public static void insertCard(String address, ApduChannel card) {
        cards.put(address, card);
        notifyObservers(address, true);
    }

    public static void removeCard(String address) {
        cards.remove(address);
        notifyObservers(address, false);
    }

    /** @return the card in the reader, or null */
    public static ApduChannel card(String address) {
        return cards.get(address);
    }

    /** @param status the ACS battery status: 0 low, 254 full, 255 charging */
    public static void setBattery(String address, int status) {
        batteries.put(address, status);
    }

    public static int battery(String address) {
        Integer status = batteries.get(address);
        return status == null ? 254 : status;
    }

    public static void observe(Observer observer) {
        observers.add(observer);
    }

    public static void forget(Observer observer) {
        observers.remove(observer);
    }

    private static void notifyObservers(String address, boolean present) {
        for (Observer observer : observers) {
            observer.onCardChanged(address, present);
        }
    }
}
