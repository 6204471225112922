package garteto;

/**
 * 字节返回实体类
 */
public final class DateTimeResult extends BaseResult {

    /**
     * 返回值
     */
    public byte status;
}
