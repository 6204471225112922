package garteto;

/** The reader link's connector, kept by Controller; the Bluetooth link opens its socket with BluetoothConnector. */
final class Connector {
}
