package garteto;

/**
*是否结果返回实体类
*/
public final class FlagResult extends BaseResult {

    /**是否
    */
    public boolean flag;
}
