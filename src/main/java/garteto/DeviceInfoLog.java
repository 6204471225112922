/*
 * Formats a controller's device address, device name, firmware version and a fixed SDK build
 * string into a boxed, multi-line log block for diagnostics.
 */
package garteto;

import java.io.Serializable;

public final class DeviceInfoLog implements Serializable {

    public final CAFSwipeController controller;
    public DeviceInfo deviceInfo;
    public String firmwareVersion;

    public DeviceInfoLog(CAFSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public final String toString() {
        // When no firmware version was set, the controller's value is copied into this field. Once
        // a non-empty value is copied, later calls keep it even if the controller's value changes.
        if ("".equals(this.firmwareVersion) || this.firmwareVersion == null) {
            this.firmwareVersion = controller.firmwareVersion;
        }
        // The device address and name always come from the controller, not from this object's own
        // deviceInfo field.
        return LogHelper.startBuilder("\n\t\t\n -----------------------------------------------------\n " +
                "\t\t\t\tDeviceInformationLog\t\t\t\t\n DeviceAddress:\t")
                .append(this.controller.deviceInfo.address)
                .append("\n DeviceName:\t" + this.controller.deviceInfo.name)
                .append("\n FirmwareVersion:\t" + this.firmwareVersion)
                .append("\n SDKVersion:\t" + "202107051140\n -----------------------------------------------------")
                .toString();
    }
}
