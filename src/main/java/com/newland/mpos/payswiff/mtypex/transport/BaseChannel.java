package com.newland.mpos.payswiff.mtypex.transport;

import com.newland.mpos.payswiff.mtype.log.DeviceLogger;
import com.newland.mpos.payswiff.mtype.log.DeviceLoggerFactory;
import com.newland.mpos.payswiff.mtype.util.Dump;
import com.newland.mpos.payswiff.mtypex.model.ConnectionParams;
import com.newland.mpos.payswiff.mtypex.model.DeviceRequest;
import com.newland.mpos.payswiff.mtypex.model.DeviceResponse;
import com.newland.mpos.payswiff.mtypex.model.command.CommandInfo;
import com.newland.mpos.payswiff.mtypex.transport.log.LogHelper;
import com.newland.mtypex.protocol.Packer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A link to the device: sends requests and returns their responses. Commands are turned into body bytes and
 * answers into responses by the request's codec (the annotation engine).
 */
public abstract class BaseChannel {

	private static final DeviceLogger logger = DeviceLoggerFactory.getLogger(BaseChannel.class);

	protected final ConnectionParams params;

	public BaseChannel(ConnectionParams params) {
		this.params = params;
	}

	public abstract DeviceResponse send(DeviceRequest request, long timeOutInMillis) throws IOException, InterruptedException;

	public abstract DeviceResponse send(DeviceRequest request, LogHelper logHelper, long timeOutInMillis) throws IOException, InterruptedException;

	public abstract boolean isClosed();

	public abstract void close();

	protected CommandInfo getCommand(DeviceRequest request) {
		return new CommandInfo(Packer.code(request.getClass()));
	}

	protected byte[] encodeBody(DeviceRequest request) {
		return request.codec().encode(request);
	}

	protected DeviceResponse decodeResponse(DeviceRequest request, byte[] content) {
		return (DeviceResponse) request.codec().decode(request, content);
	}

	/** a progress frame's content as text */
	protected String decodeForLog(DeviceRequest request, byte[] content) {
		return new String(content, StandardCharsets.ISO_8859_1);
	}

	/** a frame the device sent on its own ('?') */
	protected void onDeviceFrame(byte[] body) {
		if (logger.isDebugEnabled()) {
			logger.debug("device frame [" + Dump.getHexDump(body) + "]");
		}
	}
}
