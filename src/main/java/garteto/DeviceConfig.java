package garteto;

/**
 * 设备相关的连接配置，包括设备类型，接口类型，地址端口等信息。
 */
public final class DeviceConfig extends BaseResult {

    /**
     * 设备模型，默认为MP60
     */
    public String model = "MP60";

    /**
     * 设备名称
     */
    public String name;

    /**
     * 设备路径
     */
    public String path;

    /**
     * 主机
     */
    public String host;

    /**
     * 端口
     */
    public String port;

    /**
     * 是否启用，默认为false
     */
    public boolean enabled=false;
    
    /**
     * 类型
     */
    public byte type;
    
    /**
     * 连接类型
     */
    public Protocol.DeviceType mode;

}
