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
    
    public final void setData(final byte[] array, final int n, final int n2) {
        this.dataLength = n2;
        ByteUtils.copyRange(this.data = new byte[n2], 0, array, n, n2);
    }
}
