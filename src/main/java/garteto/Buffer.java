package garteto;

public final class Buffer
{
    public byte[] data;
    public int dataLength;
    public byte[] header;
    public int pos;
    
    public Buffer() {
        this.header = new byte[4];
    }
    
    public final void setData(final byte[] array, final int n, final int n2) {
        this.dataLength = n2;
        ByteUtils.copyRange(this.data = new byte[n2], 0, array, n, n2);
    }
}
