package garteto;

/**
*底层结果返回基类，携带基础的结果Code
*/
public class BaseResult {

    /**result：结果Code
    */
    public Protocol.ResultCode result;
}
