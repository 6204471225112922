package garteto;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What the BLE, HID and audio ports share: the receive buffer, as CommBluetooth keeps its own (what the reader sent,
 * read in order by CommManager's receive thread), and the connected flag.
 */
abstract class QueuedPort implements CommPort {

    final ConcurrentLinkedQueue<Byte> buffer = new ConcurrentLinkedQueue<Byte>();
    volatile boolean connected;

    final void received(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            buffer.add(data[offset + i]);
        }
    }

    @Override
    public final int read(byte[] data, int offset, int length) {
        int count = 0;
        for (Byte b; count < length && (b = buffer.poll()) != null; count++) {
            data[offset + count] = b;
        }
        return count;
    }

    @Override
    public final int available() {
        return buffer.size();
    }

    @Override
    public final void clearBuffer() {
        buffer.clear();
    }

    @Override
    public final boolean isConnected() {
        return connected;
    }

    @Override
    public void destroy() {
        disconnect();
    }
}
