/*
 * Connects the app to a card terminal over one of four transports (classic Bluetooth, audio, BLE,
 * HID), sends request frames and matches them with replies. init selects and starts a transport,
 * then starts a background thread that reassembles frames starting with 0x4D 0x46. That thread
 * queues each reply whose sequence byte follows RequestFrame.seq and handles other frames at once.
 * transceive builds a frame and passes it to sendAndRecv, which writes it in chunks and polls the
 * queue through waitForReply. All state is static and shared, so init must run before transceive,
 * and destroy stops the thread before a transport is switched.
 */
package garteto;

import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import garteto.Protocol.ResultCode;
import garteto.Protocol.Transport;

/**
 * 通讯相关信息.
 * 
 */
public final class CommManager {
	/**
	 * 日志显示域
	 */
	static String TAG = "MessageComm";
	/** 蓝牙连接 */
	static CommPort btTransport = new CommBluetooth();
	/** 音频连接 */
	static CommPort audioTransport = new AudioTransport();
	static CommPort bleTransport = new BleTransport();
	/** HID */
	static CommPort hidTransport = new HidTransport();
	/** 当前默认使用的类型 */
	static CommPort transport = btTransport;
	/** true表示已经初始化 */
	static boolean initialized = false;
	static Context context = null;
	public static Context appContext = null;

	/**
	 * Negative codes that sendAndRecv and waitForReply return instead of a length; toCommResult
	 * maps them to ResultCode.
	 */
	enum CommError {
		CONNECTERROR(-1), SENDERROR(-2), RECVTIMEOUTERROR(-3), USERCANCELERROR(
				-4), DISCONNECTERROR(-5), OTHERERROR(-7);

		/**
		 * The default of -7 is always overwritten by the constructor.
		 */
		int code = -7;

		private CommError(int code) {
			this.code = code;
		}
	};

	/**
	 * A copy of one complete received frame, handed from the receive thread to waitForReply.
	 */
	static final class QueuedMessage {
		public byte[] data;
		public int length;
	}

	/**
	 * 数据接收线程
	 */
	private static Thread recvThread = null;
	/**
	 * 停止接收线程
	 */
	private static volatile boolean recvStopped = false;
	/**
	 * 这里启动一个线程，用来接收对方发送过来的消息
	 */
	private static Runnable recvRunnable = new Runnable() {
		@Override
		public void run() {
			// recvSize and pkgSize live outside the loop, so a frame can arrive over several reads
			// and be resumed on later passes.
			byte[] recvBuffer = new byte[4096];
			Log.w(TAG, "recv runnable ");
			// 已接收的字节数
			int recvSize = 0;
			// 整个数据包的长度
			int pkgSize = 0;
			while (recvStopped == false) {
				if (transport.isConnected()) {
					try {
						if (transport.available() > 0) {
							// With nothing buffered yet, bytes are read one at a time and dropped
							// until the pair 0x4D 0x46 is seen, which resyncs the stream after
							// garbage.
							if ((recvSize == 0)
									&& (transport.read(recvBuffer, 0, 1) == 1)
									&& (recvBuffer[0] == 0x4D)
									&& transport.read(recvBuffer, 1, 1) == 1
									&& (recvBuffer[1] == 0x46)) {
								pkgSize = 0;
								recvSize = 2;
							}
							// Bytes 2 and 3 carry the body length as two BCD digit pairs.
							if (recvSize >= 2 && recvSize < 4) {
								recvSize += transport.read(recvBuffer,
										recvSize, 4 - recvSize);
								if (recvSize == 4) {
									String strHigh = String.format("%02X",
											(recvBuffer[2] & 0xff));
									String strLow = String.format("%02X",
											(recvBuffer[3] & 0xff));
									// Printing each byte as hex gives its BCD digits, so 0x01 and
									// 0x23 become "01" and "23", i.e. 123. Adding 6 for the 2
									// header, 2 length, end-marker and checksum bytes gives a
									// 129-byte frame.
									pkgSize = Integer.parseInt(strHigh) * 100
											+ Integer.parseInt(strLow)
											+ 2 + 2 + 1 + 1;
									// A frame that would not fit the 4096-byte buffer is dropped,
									// and the next pass looks for a header again.
									if (pkgSize > recvBuffer.length) {
										Log.e(TAG, "package size too large:"
												+ pkgSize);
										recvSize = 0;
										pkgSize = 0;
									}
								}
							}
							// Reads only what is still missing, so the buffer never holds bytes
							// past this frame.
							if (recvSize >= 4) {
								recvSize += transport.read(recvBuffer,
										recvSize, pkgSize - recvSize);
								if (recvSize == pkgSize) {
									// 判断是ID
									boolean isid = false;
									// Byte 7 is the sequence number. A reply to the last request
									// carries seq+1, and after seq 127 it carries 0.
									isid = (RequestFrame.seq + 1 == recvBuffer[7]);

									if (RequestFrame.seq == 127) {
										if (recvBuffer[7] == 0) {
											isid = true;
										}
									}
									Log.w(TAG, "MessageSend.ID:"
											+ RequestFrame.seq);
									Log.w(TAG, "isid:" + isid);

									// A matching reply goes to the queue for waitForReply. Any
									// other frame is unsolicited and handled here by its command
									// id.
									if (isid) {
										QueuedMessage qm = new QueuedMessage();
										qm.data = new byte[recvSize];
										qm.length = recvSize;
										ByteUtils.copyBytes(qm.data,
												recvBuffer, recvSize);
										Log.w(TAG, "queueMessage data:"
												+ qm.length);
										recvQueue.add(qm);
									} else {
										// 直接处理
										ResponseFrame frame = new ResponseFrame(
												recvBuffer, recvSize);
										int cmdId = frame.getCommand();
										// Command 7595 carries terminal log text, so its hex dump
										// is skipped and the text is logged decoded as GBK.
										if (cmdId != 7595) {
											ByteUtils.logHex(TAG,
													"handlerecv:",
													recvBuffer, recvSize);
										}
										switch (cmdId) {
										case 7595:
											byte[] v = frame.readLvBytes();
											Log.v("Terminal",
													new String(
															v,
															Charset.forName("GBK")));
											break;
										case 0x800A:
											byte d = frame.readByte();
											if (Controller.transactionListener != null) {
												ReadCardParam.Callback listener = Controller.transactionListener;
											}
											break;
										case 0x9015:
											if (Controller.resultListener != null) {
												ResponseFrame f = new ResponseFrame(
														recvBuffer,
														recvSize);
												byte type = f.readByte();
												byte result = f.readByte();
												Controller.ResultListener listener = Controller.resultListener;
											}
											break;
										default:
											break;
										}
									}

									// 接收数据,结果清零
									recvSize = 0;
									pkgSize = 0;
								}
							}
						} else {
							Thread.sleep(10);
						}
					} catch (Exception ex) {
						// A read failure drops the partial frame. The 300 ms pause keeps a broken
						// link from spinning the loop.
						Log.e(TAG, "socket read fail." + ex.getMessage());
						recvSize = 0;
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs on every pass, connected or not, so the loop checks recvStopped at least
				// every 10 ms.
				ByteUtils.sleepMs(10);
			}
		}

	};

	/**
	 * 接收数据的队列
	 */
	private static ConcurrentLinkedQueue<QueuedMessage> recvQueue = new ConcurrentLinkedQueue<QueuedMessage>();

	/**
	 * 阻塞方式等待数据是否有数据.
	 * 
	 * @param interval
	 *            间隔
	 * @param data
	 *            数据
	 * @return lenght
	 */
	private static int waitForReply(int interval, byte[] data) {
		// Polls the queue every 10 ms until the interval ends, a cancel is requested or the link
		// drops.
		long start = System.currentTimeMillis();
		while (((System.currentTimeMillis() - start) < interval) && !cancelled
				&& transport.isConnected()) {
			if (!recvQueue.isEmpty()) {
				QueuedMessage msg = recvQueue.poll();

				boolean isid = false;

				// The sequence check is repeated here, so a queued frame left over from an earlier
				// request is not returned.
				isid = (RequestFrame.seq + 1 == msg.data[7]);

				if (RequestFrame.seq == 127) {
					if (msg.data[7] == 0) {
						isid = true;
					}
				}

				// The frame is copied into data before the check, so a rejected frame can be
				// overwritten by a later one.
				ByteUtils.copyBytes(data, msg.data, msg.length);

				if (isid) {
					return msg.length;
				}
			}
			ByteUtils.sleepMs(10);
		}
		Log.d(TAG, "ReceiveData_wait isCancel:" + cancelled);
		// When several exit conditions hold at once, cancel takes precedence over disconnect, and
		// disconnect over timeout.
		if (cancelled) {
			return CommError.USERCANCELERROR.code;
		} else if (!transport.isConnected()) {
			return CommError.DISCONNECTERROR.code;
		} else {
			return CommError.RECVTIMEOUTERROR.code;
		}
	}

	/**
	 * 发送和接收控制接口
	 * 
	 * @param send
	 *            发送数据
	 * @param sendsize
	 *            发送长度
	 * @param recv
	 *            接收的数据
	 * @param interval
	 *            间隔
	 * @return 长度
	 */
	private synchronized static int sendAndRecv(final byte[] send,
			final int sendsize, final byte[] recv, final int interval) {
		// synchronized allows only one exchange at a time. cancelled is cleared here so a cancel
		// from an earlier exchange does not end this one.
		cancelled = false;
		try {
			// Drops stale bytes on the transport before the new request is written.
			transport.clearBuffer();
			long start = System.currentTimeMillis();
			long sendstart = System.currentTimeMillis();
			int ret = 0;
			int count = 256;
			// 做分包发送
			int curpos = 0;
			// Splits the write into 256-byte chunks with a 100 ms pause after each full chunk,
			// e.g. 300 bytes go out as 256 then 44. The whole send gives up after 10 s.
			while (curpos < sendsize
					&& (System.currentTimeMillis() - sendstart) < 10000) {
				int left = sendsize - curpos;
				if (left > count) {
					ret = transport.write(send, curpos, count);
					ByteUtils.sleepMs(100);
				} else {
					ret = transport.write(send, curpos, left);
				}
				curpos += ret;
			}
			// Only a fully written frame waits for a reply. A partial write returns SENDERROR.
			if (curpos == sendsize) {
				int recvlen = 0;
				DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				if (Controller.enabled) {
					ByteUtils.logHex(TAG,
							"MFM60SEND(" + formatter.format(new Date()) + "):",
							send, sendsize);
				}

				recvlen = waitForReply(interval, recv);
				if (recvlen > 0) {
					if (Controller.enabled) {
						ByteUtils.logHex(TAG,
								"MFM60RECV(" + formatter.format(new Date())
										+ "):", recv, recvlen);
					}
				}
				long timespend = (System.currentTimeMillis() - start);
				// d is throughput in bytes per second; Math.max avoids dividing by zero when the
				// exchange took under 1 ms.
				String msg = String
						.format("t=%d sendlen=%d recvlen=%d  d= %d ",
								timespend, sendsize, recvlen, ((sendsize + recvlen) * 1000)
										/ Math.max(timespend, 1));
				msg += " mRecvHeaderData=" + ProtocolState.recvHeaderData;
				Log.w(TAG, msg);
				return recvlen;
			}
			return CommError.SENDERROR.code;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return CommError.OTHERERROR.code;
	}

	/**
	 * 转换成为通讯状态码
	 * 
	 * @param ret
	 *            包含的状态码
	 * @return 返回枚举值
	 */
	public static ResultCode toCommResult(int ret) {
		// SENDERROR and DISCONNECTERROR both map to CONNDISCONNECT. Any value not listed,
		// including OTHERERROR, becomes OTHERERR.
		if (ret == CommError.CONNECTERROR.code) {
			return ResultCode.CONNFAIL;
		} else if (ret == CommError.SENDERROR.code) {
			return ResultCode.CONNDISCONNECT;
		} else if (ret == CommError.RECVTIMEOUTERROR.code) {
			return ResultCode.TIMEOUT;
		} else if (ret == CommError.USERCANCELERROR.code) {
			return ResultCode.CANCEL;
		} else if (ret == CommError.DISCONNECTERROR.code) {
			return ResultCode.CONNDISCONNECT;
		} else {
			return ResultCode.OTHERERR;
		}
	}

	/** 是否已经取消标志 */
	public volatile static boolean cancelled = false;

	/**
	 * 得到通道类型.
	 * 
	 * @return 通道类型
	 */
	public static Transport currentChannel() {
		// Any transport other than BLE, audio or HID is reported as BLUETOOTH.
		if (transport instanceof BleTransport) {
			return Transport.BLE;
		} else if (transport instanceof AudioTransport) {
			return Transport.AUDIO;
		} else if (transport instanceof HidTransport) {
			return Transport.HID;
		} else {
			return Transport.BLUETOOTH;
		}
	}

	/**
	 * 直接发送数据.
	 * 
	 * @param m
	 *            数据
	 * @return 接收命令帧
	 */
	public static ResponseFrame transceive(RequestFrame m) {
		// Uses a default reply timeout of 5000 ms.
		return transceive(m, 5000);
	}

	/**
	 * 发送数据，超时时间
	 * 
	 * @param m
	 *            to be sent
	 * @param timeout
	 *            waitTime
	 * @return 接收命令帧
	 */
	public static ResponseFrame transceive(RequestFrame m, int timeout) {
		Log.d(TAG, "blue_comm_prc timeout:" + timeout);
		if (!isConnected()) {
			// Length -2 is SENDERROR, so the caller's getCommResult reports CONNDISCONNECT without
			// anything being sent.
			return new ResponseFrame(null, -2);
		}

		byte[] msgBuffer = new byte[4096];
		byte[] retBuffer = new byte[4096];
		int size = 0;
		if (m != null) {
			// With a null request, size stays 0. Nothing is written, but a reply is still awaited.
			size = m.build(msgBuffer);
		}
		Log.d(TAG, "blue_comm_prc sendandrecv start");
		int ret = sendAndRecv(msgBuffer, size, retBuffer, timeout);
		Log.d(TAG, "sendandrecv len:" + ret);
		// A lost link during the wait tells Controller to disconnect from the device.
		if (ret == CommError.DISCONNECTERROR.code) {
			Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");
			Controller.disconnectPos();
		}
		Log.d(TAG, "blue_comm_prc sendandrecv end");
		// On failure ret is a negative CommError code, which ResponseFrame turns into a result
		// code.
		ResponseFrame rm = new ResponseFrame(retBuffer, ret);
		Log.d(TAG, "MessageRecv ret.getCommRet():" + rm.getCommResult());
		Log.d(TAG, "blue_comm_prc MessageRecv end");
		// After a user cancel, the device state is queried through Controller.
		if (rm.getCommResult() == ResultCode.CANCEL) {
			Controller.queryStatus();
		}
		return rm;
	}

	/**
	 * 初始化.
	 * 
	 * @param ctx
	 *            上下文
	 * @param channel
	 *            通道
	 */
	public static void init(Context ctx, Transport channel) {
		// ctx must not be null, since toString is called on it before any check.
		Log.w(TAG, "init " + ctx.toString() + " " + channel.name());
		// A new context or a new channel first tears down the current transport and thread, so the
		// old transport is destroyed before it is replaced.
		if (context != ctx) {
			destroy();
			context = ctx;
		}
		if (context != null) {
			appContext = context.getApplicationContext();
		}
		if (currentChannel() != channel) {
			destroy();
			if (channel == Transport.BLUETOOTH) {
				transport = btTransport;
			} else if (channel == Transport.AUDIO) {
				transport = audioTransport;
			} else if (channel == Transport.HID) {
				transport = hidTransport;
			} else {
				transport = bleTransport;
			}
		}
		// destroy clears initialized, so the chosen transport is initialised again after any
		// switch.
		if (!initialized) {
			Log.w(TAG, "comm.init " + ctx.toString() + " " + channel.name());
			transport.init(ctx);
			initialized = true;
		}
		// recvStopped is reset before start, because destroy leaves it true.
		if (recvThread == null) {
			recvThread = new Thread(recvRunnable);
			recvStopped = false;
			recvThread.start();
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param address
	 *            连接
	 * @return true表示成功
	 */
	public static boolean connect(String address) {
		// Clears a cancel left over from earlier, so it cannot end the next exchange.
		cancelled = false;
		boolean ret = false;
		long start = System.currentTimeMillis();
		ret = transport.connect(address);
		Log.d(TAG, "comm.connect(address) = ret:" + ret);
		Log.d(TAG, "comm.connect(address) = " + (System.currentTimeMillis() - start));
		return ret;
	}

	/**
	 * 断开连接
	 */
	public static void destroy() {
		Log.w(TAG, "destory " + currentChannel().name());
		try {
			// Setting the flag lets the receive loop exit. join then waits for it, so the thread
			// is stopped before the transport is destroyed.
			recvStopped = true;
			if (recvThread != null) {
				recvThread.join();
				recvThread = null;
			}
			transport.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initialized = false;
	}

	/**
	 * 是否连接.
	 * 
	 * @return 是否连接
	 */
	public static boolean isConnected() {
		return transport.isConnected();
	}

	/**
	 * 取消操作.
	 */
	public static void cancel() {
		// Breaks the connection itself, unlike cancelRecv, which only ends the current wait.
		transport.disconnect();
	}

	/**
	 * 取消接收.
	 */
	public static void cancelRecv() {
		// Seen by waitForReply on its next 10 ms poll, which then returns USERCANCELERROR.
		cancelled = true;
	}

};
