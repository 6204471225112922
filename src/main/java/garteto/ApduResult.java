package garteto;

/**
* APDU对象
*/
public final class ApduResult extends BaseResult {

    /**内容
    */
    public byte[] request;

    /**结果
    */
    public byte[] response;

    /**返回长度
    */
    public int size;

    /**返回的卡类型
    */
    public Protocol.CardKind type;
}
