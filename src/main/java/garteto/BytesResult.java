package garteto;

/**
*字节数据返回结果实体
*/
public final class BytesResult extends BaseResult {

    /**长度
    */
    public int length;

    /**结果
    */
    public byte[] data;
}
