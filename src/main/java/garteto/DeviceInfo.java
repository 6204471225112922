package garteto;

/** A reader found or connected: name, address and an extra text (unused by the flow). */
public final class DeviceInfo {
    public String name;
    public String address;
    public String extra;

    public DeviceInfo(String name, String address, String extra) {
        this.name = name;
        this.address = address;
        this.extra = extra;
    }
}
