package garteto;

/**
* APDU对象
*/
public final class ApduResult extends BaseResult {

    /**内容
    */
    public byte[] pinBlock;

    /**结果
    */
    public byte[] ksn;

    /**返回长度
    */
    public int pinLen;

    /**返回的卡类型
    */
    public Protocol.CardKind type;
}
