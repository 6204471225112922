package garteto;

/**
*返回签名数据实体类
*/
public final class SignedResult extends BaseResult {

    /**签名内容 sign
    */
    public byte[] signature;

    /**是否有效
    */
    public boolean valid;
}
