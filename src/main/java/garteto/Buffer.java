/*
 * Holds a data array with its length and a four-byte tag array with its own length; setData
 * replaces data with a fresh copy.
 */
package garteto;

public final class Buffer
{
    public byte[] data;
    public int dataLength;
    public byte[] tag;
    public int tagLength;
    
    public Buffer() {
        this.tag = new byte[4];
    }
    
    public final void setData(final byte[] src, final int pos, final int len) {
        this.dataLength = len;
        ByteUtils.copyRange(this.data = new byte[len], 0, src, pos, len);
    }
}
