package garteto;

/**
*返回信息反馈文本实体类
*/
public final class TextResult extends BaseResult {

    /**类型
    */
    public byte type;

    /**文本
    */
    public String text;
}
