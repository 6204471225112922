package com.newland.mtypex.command;

import com.newland.mpos.payswiff.mtypex.model.DeviceRequest;

/**
 * Base of the device commands: the annotation engine (com.newland.mtypex.protocol.Packer) encodes the
 * annotated fields into the body of the command's frame.
 */
public abstract class AbstractCommand implements DeviceRequest {
}
