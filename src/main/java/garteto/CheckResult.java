package garteto;

/**
*检测接口返回结果实体类
*
*/
public final class CheckResult {

    /**是否有效
    */
    public boolean valid;

    /**错误码
    */
    public int code;

    /**错误信息
    */
    public String message;
}
