/*
 * Byte-stream transport contract: set up with a Context, connect with a parameter string, then
 * read, write and check buffered input until disconnected.
 */
package garteto;

import android.content.Context;

public interface CommPort {

    int available();
    void clearBuffer();

    void destroy();

    boolean connect(String data);

    void disconnect();

    void init(Context context);

    boolean isConnected();

    int read(byte[] data, int offset, int length);

    int write(byte[] data, int offset, int length);

}
