package garteto;

/**
*返回密文实体类
*/
public final class EncryptedResult extends BaseResult {

    /**长度
    */
    public int length;

    /**密文
    */
    public byte[] data;
}
