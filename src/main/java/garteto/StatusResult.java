package garteto;

/**
 * 是否结果反馈实体类。
 */
public final class StatusResult extends BaseResult {

    /**
     * true：成功；false: 失败。
     */
    public boolean ok;
}
