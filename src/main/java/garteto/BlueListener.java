package garteto;

/** BlueManager's events: discovery (1 device found, 0 finished) and connection (1 connected, 0 failed, 2 link lost). */
public interface BlueListener {

    void onDiscoveryEvent(int event);

    void onConnectionEvent(int event, DeviceInfo device);
}
