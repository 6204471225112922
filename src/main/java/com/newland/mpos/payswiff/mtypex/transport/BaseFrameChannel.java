/*
 * Implements a framed request/response channel over an abstract byte stream. Each outgoing request
 * is wrapped as STX, a BCD length field, a two-byte command code, a flag byte, a one-byte serial,
 * the encoded body, ETX and an XOR checksum, and is written while the caller blocks until a
 * matching reply, a timeout or a close. A reader thread parses incoming frames and checks ETX and
 * the checksum. It routes '/'-flagged frames by serial to pending requests and '?'-flagged frames
 * to onDeviceFrame. A watcher thread expires overdue pending requests every 120 ms. Both threads
 * share the synchronized pendingRequests map and the closed flag; start() must run after
 * construction before any reply can be received, and close tears everything down.
 */
package com.newland.mpos.payswiff.mtypex.transport;

import com.newland.mpos.payswiff.mtype.DeviceException;
import com.newland.mpos.payswiff.mtype.DeviceInvokeException;
import com.newland.mpos.payswiff.mtype.DeviceOutofLineException;
import com.newland.mpos.payswiff.mtype.DeviceRTException;
import com.newland.mpos.payswiff.mtype.ProcessTimeoutException;
import com.newland.mpos.payswiff.mtype.log.DeviceLogger;
import com.newland.mpos.payswiff.mtype.log.DeviceLoggerFactory;
import com.newland.mpos.payswiff.mtype.util.Dump;
import com.newland.mpos.payswiff.mtype.util.ISOUtils;
import com.newland.mpos.payswiff.mtype.util.SimIdGenerator;
import com.newland.mpos.payswiff.mtypex.model.ConnectionParams;
import com.newland.mpos.payswiff.mtypex.model.DeviceRequest;
import com.newland.mpos.payswiff.mtypex.model.DeviceResponse;
import com.newland.mpos.payswiff.mtypex.model.ResponseState;
import com.newland.mpos.payswiff.mtypex.model.command.CommandInfo;
import com.newland.mpos.payswiff.mtypex.transport.log.LogHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据帧 通道，根据协议格式成帧 响应ID对应等基础实现也封装在此类中
 *
 */
public abstract class BaseFrameChannel extends BaseChannel {

    /**
     * 最大帧长度
     */
    protected static final int MAX_FRAME_LENGTH = 3072;

    /**
     * 正文报文标识长度
     */
    private static final int BODY_FLAG_LENGTH = 1;

    /**
     * 序号长度
     */
    private static final int SERIAL_LENGTH = 1;

    /**
     * 命令码长度
     */
    private static final int CMD_LENGTH = 2;

    /**
     * 长度域长度
     */
    private static final int LENGTH_FIELD_LENGTH = 2;

    /**
     * 返回码长度
     */
    private static final int NATIVE_CODE_LENGTH = 1;

    /**
     * 返回值长度
     */
    private static final int STATUS_LENGTH = 2;

    /**
     * 最小帧长度
     */
    private static final int MIN_FRAME_LENGTH = LENGTH_FIELD_LENGTH + CMD_LENGTH + SERIAL_LENGTH + BODY_FLAG_LENGTH;

    /**
     * 默认响应超时时间
     */
    private static final long RESPONSE_TIMEOUT_MS = 120000L;

    /**
     * 基础锁
     */
    private static final Object LOCK = new Object();

    /**
     * logger
     */
    private static DeviceLogger logger = DeviceLoggerFactory.getLogger(BaseFrameChannel.class);

    /**
     * 成帧时数据有起始符STX - 0x02
     */
    private static final byte[] STX = {2};

    /**
     * 网络通讯请求签名:/
     */
    private static final byte[] SIGN_REQUEST = {0x2F};

    /**
     * 网络通讯响应签名:?
     */
    private static final byte[] SIGN_RESPONSE = {0x3F};

    /**
     * 成帧时数据有结束符ETX - 0x03
     */
    private static final byte[] ETX = {3};


    /**
     * STX 定长
     */
    private static final int STX_LENGTH = STX.length;

    /**
     * ETX 定长
     */
    private static final int ETX_LENGTH = ETX.length;

    /**
     * 交易请求map synchronized map
     */
    private Map<Integer, PendingRequest> pendingRequests = Collections.synchronizedMap(new HashMap<Integer, PendingRequest>());

    /**
     * 序列号生成器,上限0xFE
     */
    private SimIdGenerator serialGenerator = new SimIdGenerator(0xFEL);

    /**
     * 关闭状态
     */
    private Boolean closed = false;


    /**
     * Reads and dispatches incoming frames; it is created in the constructor but only runs after
     * start().
     */
    private final ReaderThread readerThread;

    /**
     * Expires overdue pending requests; it is stopped by closeInternal or when the channel reports
     * closed.
     */
    private final TimeoutWatcher timeoutWatcher;

    /**
     * 启动读取线程与超时检查线程
     */
    protected void start() {
        // Both are plain Thread subclasses, so calling start() a second time throws
        // IllegalThreadStateException.
        readerThread.start();
        timeoutWatcher.start();
    }

    /**
     * 关闭链接
     *
     * @param inSelf 关闭方是否为当前线程
     */
    private void closeInternal(boolean inSelf) {
        if (logger.isDebugEnabled()) {
            logger.debug("receiving conn close signal!");
        }

        // Only a caller that finds closed false sets it and performs the teardown; later calls,
        // from close() or from the reader's finally block, just log and return.
        boolean doClose = false;
        synchronized (closed) {
            if (!closed) {
                doClose = true;
                closed = true;
            }
        }

        if (doClose) {
            if (logger.isDebugEnabled()) {
                logger.debug("start to close connection!");
            }
            //停止消息读取线程

            if (!readerThread.isInterrupted() && !inSelf) {
                // When called from outside the reader, the reader is interrupted and given up to
                // 300 ms to exit; a reader closing itself (inSelf true) must not join its own
                // thread.
                readerThread.interrupt();
                try {
                    // An interrupt during the join is swallowed so that the rest of the teardown
                    // still runs.
                    readerThread.join(300L);
                } catch (InterruptedException e) {
                }
            }

            try {
                Map<Integer, PendingRequest> ref;

                // The field is swapped to null so the map is detached from the channel before its
                // waiters are woken.
                synchronized (pendingRequests) {
                    ref = pendingRequests;
                    if (pendingRequests != null) {
                        pendingRequests = null;
                    }
                }

                synchronized (ref) {
                    if (ref != null) {
                        // Each pending request is completed with null content, which marks it done
                        // and wakes its awaitResult caller with whatever response it already
                        // holds, usually null.
                        for (Integer key : ref.keySet()) {
                            PendingRequest pr = ref.get(key);
                            if (pr != null) {
                                pr.handleResponse(null);//唤醒等待方
                            }
                        }
                    }
                }
                // Cleared after waking, so no entry survives the close.
                ref.clear();

                // The watcher also leaves its loop by itself once isClosed() is true; the
                // interrupt cuts short its 120 ms sleep.
                timeoutWatcher.interrupt();//打断超时检查线程
            } catch (Exception e) {
                logger.warn("close connection meet error!", e);
            } finally {
                try {
                    // implClose runs in finally so the transport is released even if waking the
                    // waiters fails.
                    implClose();
                } catch (Exception e) {
                    logger.warn("close implClose meet error!", e);
                }
            }

        }
    }

    /**
     * 组织帧
     *
     * @param serial       序号
     * @param cmdcode      命令码
     * @param body         报文正文
     * @param signedSymbol 正文报文标识符
     * @return
     */
    private byte[] buildFrame(byte[] serial, byte[] cmdcode, byte[] body, byte[] signedSymbol) {
        // serial, cmdcode and body must be non-null; only the first one, two and body.length bytes
        // of them are copied.
        if (serial == null) {
            throw new IllegalArgumentException("serial should not be null!");
        }
        if (cmdcode == null) {
            throw new IllegalArgumentException("cmdcode should not be null!");
        }
        if (body == null) {
            throw new IllegalArgumentException("body should not be null!");
        }
        // The result excludes STX and the LRC: length field (2) + command (2) + flag (1) + serial
        // (1) + body + ETX (1). For example, a 10-byte body gives a 17-byte array.
        byte[] result = new byte[MIN_FRAME_LENGTH + body.length + ETX_LENGTH];

        //长度域
        int bodylen = body.length + CMD_LENGTH + BODY_FLAG_LENGTH + SERIAL_LENGTH;
        // The length value counts command, flag, serial and body, but not the length field or ETX,
        // so a 10-byte body gives 14. ISOUtils.intToBCD converts it as four digits, and the first
        // two bytes of its result fill the field.
        byte[] encodedLen = ISOUtils.intToBCD(bodylen, 4, true);
        System.arraycopy(encodedLen, 0, result, 0, LENGTH_FIELD_LENGTH);

        if (logger.isDebugEnabled()) {
            logger.debug("packet cmd[" + Dump.getHexDump(cmdcode) + "]");
        }

        //命令码; INT16U; 不做压缩处理
        System.arraycopy(cmdcode, 0, result, LENGTH_FIELD_LENGTH, CMD_LENGTH);

        //正文报文标识符; INT8U
        System.arraycopy(signedSymbol, 0, result, LENGTH_FIELD_LENGTH + CMD_LENGTH, BODY_FLAG_LENGTH);

        //序号; INT8U; 不做压缩处理
        System.arraycopy(serial, 0, result, LENGTH_FIELD_LENGTH + CMD_LENGTH + BODY_FLAG_LENGTH, SERIAL_LENGTH);

        //body
        if (logger.isDebugEnabled()) {
            logger.debug("packet body[" + Dump.getHexDump(body) + "]");
        }
        // The body starts at offset 6, right after the serial byte, and ETX follows at offset 6 +
        // body.length.
        System.arraycopy(body, 0, result, LENGTH_FIELD_LENGTH + CMD_LENGTH + SERIAL_LENGTH + BODY_FLAG_LENGTH, body.length);

        //结束符; INT8U
        System.arraycopy(ETX, 0, result, LENGTH_FIELD_LENGTH + SERIAL_LENGTH + CMD_LENGTH + BODY_FLAG_LENGTH + body.length, ETX_LENGTH);

        // The reader rebuilds this same layout from the received fields so that verifyLrc checks
        // the bytes in the form they were sent.
        return result;
    }

    /**
     * 验证lrc值
     *
     * @param dataFrame
     * @param expectLrc
     * @throws DeviceException
     */
    private void verifyLrc(byte[] dataFrame, byte[] expectLrc) throws DeviceException {
        // A mismatch throws DeviceException -100, which the reader treats as a corrupt frame.
        byte[] lrc_mine = calcLrc(dataFrame);
        if (!Arrays.equals(lrc_mine, expectLrc)) {
            throw new DeviceException(-100, "lrc not match!expected:" + Dump.getHexDump(expectLrc) + ",but is " + Dump.getHexDump(lrc_mine));
        }
    }

    /**
     * 计算lrc校验
     *
     * @param dataFrame
     * @return
     */
    private byte[] calcLrc(byte[] dataFrame) {
        // The checksum is the XOR of every byte: dataFrame[0] seeds it and the loop folds in bytes
        // 1 to length-1. For {0x00,0x0E,0x12} the result is 0x1C. An empty array throws
        // ArrayIndexOutOfBoundsException on the first index.
        int lrc = 0;
        lrc ^= dataFrame[0];//初始lrc
        for (int i = 0; i < dataFrame.length - 1; i++) {
            lrc ^= dataFrame[i + 1];
        }
        // Only the low eight bits are kept, giving a one-byte checksum.
        return new byte[]{(byte) lrc};
    }

    /**
     * 读指定长度字节
     *
     * @param buff 需要从设备中接收的字节长度
     * @throws java.io.IOException
     * @throws InterruptedException
     */
    protected abstract int readBytes(byte[] buff) throws FrameException, IOException, InterruptedException;


    /**
     * 读指定长度字节
     *
     * @param buff   需要从设备中接收的字节长度
     * @param offset 需要从设备中接收的偏移量
     * @param len    需要从设备中接收的字节长度
     * @throws java.io.IOException
     * @throws InterruptedException
     */
    protected abstract int readBytes(byte[] buff, int offset, int len) throws FrameException, IOException, InterruptedException;

    /**
     * Releases the underlying transport; closeInternal calls it after pending requests have been
     * woken and logs any exception it throws.
     */
    protected abstract void implClose();


    /**
     * 发起请求并等待响应，向设备写入数据，同时缓存交易请求句柄等待接收返回的数据，在数据解析数据时实现回调
     *
     * @param request
     * @param timeOutInMillis 超时时间
     * @return
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public DeviceResponse send(DeviceRequest request, long timeOutInMillis) throws IOException, InterruptedException {

        // Delegates with no log hook, so intermediate replies with native code 8 leave the request
        // pending without being reported.
        return send(request, null, timeOutInMillis);
    }

    /**
     * 设置输入超时时间
     *
     * @param timeoutMillis
     * @throws IOException
     * @throws InterruptedException
     */
    public abstract void setReadTimeout(int timeoutMillis) throws IOException, InterruptedException;

    /**
     * 响应消息调度，对响应报文中的序号进行查找，补全交易请求句柄信息，并进行数据帧处理
     *
     * @param serialBytes
     * @param content
     */
    public void dispatchResponse(byte[] serialBytes, byte[] content) {
        //响应序号为请求序号加1
        int serial = (serialBytes[0] & 0xff) - 1;
        // Lookup and removal happen under the map's monitor, which the timeout watcher also holds
        // while iterating. A reply serial byte of 0x05 maps to request serial 4; 0x00 maps to -1,
        // which matches no request and is only logged.
        synchronized (pendingRequests) {

            PendingRequest pr = pendingRequests.get(serial);
            if (pr != null) {
                // The entry is removed only when handleResponse reports the request finished; an
                // intermediate reply (code 8) leaves it waiting for the final one.
                if (pr.handleResponse(content)) {
                    pendingRequests.remove(serial);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("dataFramePackage not found!by serial:" + serial);
                }
            }

        }
    }

    /**
     * send calls this while holding the channel's monitor, so implementations see one writer at a
     * time.
     */
    public abstract void writeBytes(byte[] bytes) throws IOException;

    /**
     * 检查当前链接状态
     *
     * @return
     */
    @Override
    public boolean isClosed() {
        // Reflects only whether closeInternal has run, not the state of the underlying transport.
        return closed;
    }

    /**
     * 关闭链接
     */
    @Override
    public void close() {
        if (logger.isDebugEnabled()) {
            logger.debug("someone try to close connection!");
        }
        // Passing false makes closeInternal interrupt and join the reader; the reader itself
        // passes true from its finally block.
        closeInternal(false);
    }

    /**
     * 构造函数
     *
     * @param params
     */
    public BaseFrameChannel(ConnectionParams params) {
        super(params);

        // The threads are only created here; start() must be called once the transport is ready.
        readerThread = new ReaderThread();
        timeoutWatcher = new TimeoutWatcher();
    }

    /**
     * Registers a PendingRequest under a fresh serial, then builds and writes the packet and
     * blocks in awaitResult until a reply, the deadline or a close. It returns a FailedResult when
     * the packet cannot be built. It can return null when close or timeout ended the request
     * without a response.
     */
    @Override
    public DeviceResponse send(DeviceRequest request, LogHelper logHelper, long timeOutInMillis) throws IOException, InterruptedException {
        //解析请求对应的命令
        getCommand(request);
        //构造响应句柄
        PendingRequest pendingReq = new PendingRequest(request, logHelper, timeOutInMillis);

        //记录句柄，统一进行超时处理
        pendingRequests.put(pendingReq.serial, pendingReq);

        //成功构造交易请求报文后进行写入操作，此处异常提前封装为结果返回
        byte[] requestBytes;
        try {
            // Building happens after registration; on failure the entry stays in the map until the
            // watcher expires it.
            requestBytes = pendingReq.buildPacket();
        } catch (Exception e) {
            return new FailedResult(e);
        }

        //发送一个报文，等待返回
        if (logger.isDebugEnabled()) {
            logger.debug("send request............");
        }
        // Serializes writes from concurrent callers; the wait itself happens outside this monitor,
        // so other requests can be sent meanwhile.
        synchronized (BaseFrameChannel.this) {//同一时间只允许一次写入
            writeBytes(requestBytes);
        }
        // Registration came before the write, so a reply that arrives before this call still finds
        // its entry; awaitResult then returns at once because done is already set.
        return pendingReq.awaitResult();
    }

    /**
     * 输出接收脉络
     */
    class ReaderThread extends Thread {

        public ReaderThread() {
        }

        /*
         * 输出接收脉络实现
         */
        @Override
        public void run() {
            try {
                // Each iteration reads one frame: it syncs on STX, reads the fields and ETX, then
                // reads the LRC.
                while (!Thread.currentThread().isInterrupted() && !isClosed()) {
                    // 每一次循环作为一次通讯
                    try {
                        byte[] head = new byte[STX.length];

                        {//读取帧头部，直到读到STX符号为止
                            // Bytes before STX are discarded; with a one-byte STX, bytes are read
                            // one at a time until a 0x02 arrives.
                            readBytes(head);
                            while (!Arrays.equals(head, STX)) {
                                byte[] byt = new byte[STX.length];
                                // Shifts the window left by one byte and reads one new byte at its
                                // end; with an STX of length one, offset is 0 and count is 1.
                                System.arraycopy(head, 1, byt, 0, STX.length - 1);
                                int offset = STX.length - 1;
                                int count = STX.length - offset;
                                readBytes(byt, offset, count);
                                head = byt;
                                if (logger.isDebugEnabled()) {
                                    logger.debug("read \"stx\" :" + Dump.getHexDump(byt));
                                }
                            }
                        }

                        try {
                            //读取长度域
                            byte[] len = new byte[LENGTH_FIELD_LENGTH];
                            readBytes(len);
                            // The field is decoded as four BCD digits; values outside [6, 3072]
                            // count as corrupt input and raise DeviceException -100.
                            int length = ISOUtils.bcdToInt(len, 0, 4, true);

                            if (length > MAX_FRAME_LENGTH || length < (MIN_FRAME_LENGTH)) {
                                throw new DeviceException(-100, "response len should between [" + MIN_FRAME_LENGTH + "," + MAX_FRAME_LENGTH + "],but receive " + length);
                            }

                            //命令码
                            byte[] cmdcode = new byte[CMD_LENGTH];
                            readBytes(cmdcode);
                            if (logger.isDebugEnabled()) {
                                logger.debug("reached cmd............");
                            }

                            //正文报文标识符
                            byte[] signedSymbol = new byte[BODY_FLAG_LENGTH];
                            readBytes(signedSymbol);

                            // Only '/' (0x2F) and '?' (0x3F) are accepted as flags.
                            if (!Arrays.equals(signedSymbol, SIGN_RESPONSE) && !Arrays.equals(signedSymbol, SIGN_REQUEST)) {
                                throw new DeviceException(-100, "signedSymbol not match,expected:" + Dump.getHexDump(SIGN_REQUEST) + ",but is " + Dump.getHexDump(signedSymbol));
                            }

                            //序号
                            byte[] serial = new byte[SERIAL_LENGTH];
                            readBytes(serial);

                            //body
                            length = length - CMD_LENGTH;
                            // The length field covered command (2), flag (1) and serial (1), so
                            // the body is length minus 4. A field of 14 gives a 10-byte body; the
                            // minimum of 6 gives 2 bytes.
                            byte[] body = new byte[length - SERIAL_LENGTH - BODY_FLAG_LENGTH];
                            readBytes(body);

                            byte[] END = new byte[ETX.length];
                            readBytes(END);

                            // ETX precedes the checksum byte on the wire.
                            if (!Arrays.equals(ETX, END)) {
                                throw new DeviceException(-100, "etx not match!expected[" + Dump.getHexDump(ETX) + "],but is [" + Dump.getHexDump(END) + "]");
                            }

                            // Rebuilt from the fields just read, so the checksum is computed over
                            // length field through ETX, as on the sending side.
                            byte[] frame = buildFrame(serial, cmdcode, body, signedSymbol);//将数据帧还原回报文格式，便于计算校验和
                            byte[] lrc = new byte[1];
                            // The checksum byte follows ETX and is verified before any dispatch,
                            // so a frame that fails it never reaches a pending request.
                            readBytes(lrc);
                            verifyLrc(frame, lrc);

                            // '?' frames go to onDeviceFrame whatever their serial; '/' frames are
                            // matched by serial to requests sent from this side.
                            if (Arrays.equals(signedSymbol, SIGN_RESPONSE)) {//'?'标识的报文交由基类处理
                                onDeviceFrame(body);

                            } else {
                                //按序号分发给挂起的请求
                                dispatchResponse(serial, body);
                            }


                        } catch (FrameException fe) {//数据帧读取超时
                            // A FrameException mid-frame drops the partial frame, and the next
                            // iteration resynchronizes on STX.
                            if (logger.isDebugEnabled()) {
                                logger.debug("meeting read timeout,may be corrupted data!", fe);
                            }
                        }
                    } catch (FrameException fe) {//读取帧头超时，继续下一轮
                    } catch (DeviceException de) {//未知错误，清空所有数据
                        // Other DeviceExceptions (bad length, flag, ETX or checksum) abandon the
                        // frame, and setReadTimeout is called with MAX_FRAME_LENGTH, ignoring its
                        // errors. FrameException extends DeviceException, so its catch must come
                        // first.
                        if (logger.isDebugEnabled()) {
                            logger.error("read meet unknown failed!", de);
                        }
                        try {
                            setReadTimeout(MAX_FRAME_LENGTH);
                        } catch (Exception e1) {
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Interruption, device disconnection and any other exception end the loop for
                // good.
                logger.warn("output reader meet interrupt event!", e);
            } catch (DeviceOutofLineException ol) {
                logger.warn("output reader meet device disconnected event!", ol);
            } catch (Exception ex) {
                logger.error("output reader meet fatal exception! connection should be closed!", ex);
            } finally {
                //关闭对外通道,标识异常
                if (logger.isDebugEnabled()) {
                    logger.debug("OutputReader finished:close[" + isClosed() + "],interrupt:[" + isInterrupted() + "]");
                }
                // Passing true keeps closeInternal from interrupting and joining this very thread.
                closeInternal(true);
            }
        }
    }

    /**
     * 超时检测脉络
     *
     */
    class TimeoutWatcher extends Thread {

        private TimeoutWatcher() {
        }

        /*
         * 超时检测脉络实现
         */
        @Override
        public void run() {
            Long currentTimeMillis = 0l;
            // Each pass scans all pending requests under the map's monitor and then sleeps 120 ms,
            // until the thread is interrupted or the channel closes.
            while (!Thread.currentThread().isInterrupted() && !isClosed()) {
                if (pendingRequests == null) {
                    continue;
                }
                try {
                    // One timestamp per pass is used for all entries.
                    currentTimeMillis = System.currentTimeMillis();
                    synchronized (pendingRequests) {
                        Iterator<Map.Entry<Integer, PendingRequest>> iterator = pendingRequests.entrySet().iterator();
                        while (iterator.hasNext()) {
                            PendingRequest pendingRequest = iterator.next().getValue();
                            if (pendingRequest != null) {
                                // An entry is overdue when createdAt < now - timeoutMs. Created at
                                // 1000 with timeout 5000, it survives at now 6000 (1000 >= 1000)
                                // and expires at 6001.
                                long timeout = currentTimeMillis - pendingRequest.timeoutMs;
                                //未超时则保留
                                if (pendingRequest.createdAt >= timeout) {
                                    continue;
                                }

                                if (logger.isDebugEnabled()) {
                                    logger.debug("notify a timeout cmd!0x" + Integer.toString(pendingRequest.serial, 16) + ",[" + pendingRequest.timeoutMs + "," + currentTimeMillis + "," + pendingRequest.createdAt + "];");
                                }
                                // Null content marks the request done and wakes its waiter; its
                                // response stays as already set, usually null.
                                pendingRequest.handleResponse(null);//超时
                            }
                            // Reached only for expired and null entries, since live ones continue
                            // above.
                            iterator.remove();
                        }

                    }
                } catch (Exception e1) {
                    logger.warn("data frame timeout check meeting error!", e1);
                }
                //挂起或继续
                try {
                    // An interrupt during this sleep, as sent by closeInternal, ends the thread.
                    Thread.sleep(120L);
                } catch (InterruptedException e1) {
                    break;//打断跳出循环
                }
            }
        }
    }

    /**
     * 挂起的请求句柄
     *
     */
    class PendingRequest {


        /**
         * 交易请求
         */
        private DeviceRequest request;

        /**
         * 响应句柄
         */
        private DeviceResponse response;

        /**
         * 纠正&杜绝虚假唤醒
         */
        private volatile boolean done = false;

        /**
         * 响应锁&唤醒锁
         */
        private final Object lock = new Object();

        /**
         * 创建时间
         */
        private Long createdAt = System.currentTimeMillis();


        /**
         * 序号
         */
        private int serial;

        /**
         * log帮助类
         */
        private LogHelper callback;


        /**
         * 响应超时时间
         */
        private Long timeoutMs;

        /**
         * 构造函数
         *
         * @param request   交易请求
         * @param logHelper log帮助类
         * @param timeoutMs 响应超时时间
         */
        private PendingRequest(DeviceRequest request, LogHelper logHelper, Long timeoutMs) {
            callback = logHelper;
            //采用int数值,截取低8位作为序号
            serial = serialGenerator.getId(LOCK, 2).intValue();
            // The serial is drawn from this channel's generator while holding the static LOCK,
            // which every instance shares.
            this.request = request;

            //超时时间检查
            if (timeoutMs > 0L) {
                // Non-positive timeouts fall back to RESPONSE_TIMEOUT_MS (120000 ms).
                this.timeoutMs = timeoutMs;
            } else {
                this.timeoutMs = RESPONSE_TIMEOUT_MS;
            }
        }

        /**
         * 处理响应报文
         *
         * @param content
         */
        public boolean handleResponse(byte[] content) {
            // Reader replies, watcher timeouts and close all complete a request through this
            // monitor. Once done is set, later calls return true without touching response.
            synchronized (lock) {
                if (done) {
                    return true;//已经关闭响应
                }
                // _invoked means the request is finished; null content (timeout or close) finishes
                // it without setting a new response.
                boolean _invoked = true;
                if (content != null) {
                    byte[] native_code = new byte[STATUS_LENGTH];
                    // The first two content bytes are the status and the rest is the payload.
                    byte[] payload = new byte[content.length - STATUS_LENGTH];
                    _invoked = false;
                    System.arraycopy(content, 0, native_code, 0, STATUS_LENGTH);
                    System.arraycopy(content, STATUS_LENGTH, payload, 0, payload.length);
                    Exception failure = null;
                    try {
                        // The status is two ASCII digits: "00" gives 0 and "07" gives 7. Non-digit
                        // bytes make Integer.valueOf throw, which is turned into a -105 failure
                        // below.
                        String ds = new String(native_code, "iso8859-1");
                        int nativeCode = Integer.valueOf(ds);
                        // 处理返回的错误提示
                        if (logger.isDebugEnabled()) {
                            logger.debug("receive resp nativeCode:" + nativeCode);
                        }
                        switch (nativeCode) {
                            case 0:
                                // Code 0: the payload is decoded into the real response by
                                // decodeResponse.
                                response = decodeResponse(request, payload);//数据帧
                                _invoked = true;
                                break;
                            // Code 7 ends the request with a ProcessTimeoutException.
                            case 7: {//业务超时
                                String errmsg = "device invoke timeout!" + nativeCode;
                                ProcessTimeoutException error = new ProcessTimeoutException(errmsg);
                                response = new FailedResult(error);
                                _invoked = true;
                            }
                            break;
                            // Code 8 is an intermediate reply: the request stays pending and only
                            // the log hook sees the decoded payload.
                            case 8://不结束请求，仅回调log钩子
                                break;
                            // Any other code ends the request with a DeviceInvokeException
                            // carrying the status text.
                            default: {//其他
                                String errmsg = "device invoke failed!" + nativeCode;
                                DeviceInvokeException error = new DeviceInvokeException(ds, errmsg);
                                response = new FailedResult(error);
                                _invoked = true;
                            }
                            break;
                        }
                    } catch (Exception e) {
                        // A parse or decode failure still finishes the request.
                        _invoked = true;
                        failure = e;
                    }
                    if (!_invoked) {
                        // Runs only for code 8. If the hook fails, a FailedResult is stored but
                        // the request is not finished: a later final reply replaces it, and a
                        // timeout returns it.
                        try {
                            if (callback != null) {
                                ///log 钩子在此回调
                                callback.log(decodeForLog(request, payload));
                            }
                        } catch (Exception e) {
                            failure = e;
                        }
                    }
                    if (failure != null) {
                        // Any failure is wrapped as DeviceRTException -105 with a hex dump of the
                        // whole content.
                        String errmsg = "serialize response failed![" + Dump.getHexDump(content) + "]";
                        DeviceRTException error = new DeviceRTException(-105, errmsg, failure);
                        response = new FailedResult(error);
                    }
                }
                if (_invoked) {
                    // The notify wakes the single awaitResult caller; done is set before the
                    // monitor is released, so the waiter sees it on wake-up.
                    lock.notify();
                    done = true;
                }
                // true tells dispatchResponse to remove the entry.
                return _invoked;
            }
        }

        /**
         * 构造报文
         *
         * @return
         */
        public byte[] buildPacket() {
            //根据交易请求生成实际的报文
            CommandInfo cmds = getCommand(request);
            byte[] serial = new byte[SERIAL_LENGTH];
            // Only the low eight bits of the serial go on the wire.
            serial[0] = (byte) (this.serial & 0xFF);
            // SIGN_REQUEST marks outgoing requests.
            byte[] dataFrame = buildFrame(serial, cmds.getCode(), encodeBody(request), SIGN_REQUEST);

            //计算并添加校验位
            byte[] LRC = calcLrc(dataFrame);

            // The final packet is STX + frame + LRC, so a 10-byte body gives 1 + 17 + 1 = 19
            // bytes; the LRC covers the frame only, not STX.
            byte[] requestBytes = new byte[dataFrame.length + STX_LENGTH + 1];//1:lrc
            int startPos = 0;
            {//添加起始位
                System.arraycopy(STX, 0, requestBytes, startPos, STX.length);
            }
            {//添加数据帧
                startPos += STX.length;
                System.arraycopy(dataFrame, 0, requestBytes, startPos, dataFrame.length);
            }
            {//添加lrc
                startPos += dataFrame.length;
                System.arraycopy(LRC, 0, requestBytes, startPos, 1);
            }
            return requestBytes;
        }

        /**
         * 等待返回一个句柄
         *
         * @return
         * @throws InterruptedException
         */
        public DeviceResponse awaitResult() throws InterruptedException {
            // done is re-checked after every wake, so spurious wake-ups are handled and an early
            // reply skips the wait.
            synchronized (lock) {
                //响应可能在等待前已到达
                for (long left = timeoutMs; !done && left > 0; left = createdAt + timeoutMs - System.currentTimeMillis()) {
                    // left is recomputed from createdAt, so the total wait is bounded by timeoutMs
                    // from creation, not from this call.
                    lock.wait(left);
                }
                // Null when the request ended by timeout or close without any response.
                return response;
            }
        }


    }

    /**
     * 失败结构
     *
     */
    class FailedResult implements DeviceResponse {

        private static final long serialVersionUID = 2145917585985176155L;

        private Throwable cause;

        /**
         * Wraps a failure as a DeviceResponse whose state is always FAILED and which carries no
         * data.
         */
        public FailedResult(Throwable throwable) {
            this.cause = throwable;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean hasData() {
            return false;
        }

        @Override
        public ResponseState getState() {
            return ResponseState.FAILED;
        }

        @Override
        public Throwable getThrowable() {
            // Returns the throwable given at construction: a build, decode, device or timeout
            // error.
            return cause;
        }
    }

    /**
     * 帧异常
     *
     *
     */
    public class FrameException extends DeviceException {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 5681193366541171545L;

        /**
         * Code -101 separates frame read problems from the -100 framing errors.
         */
        public FrameException(String messageString) {
            super(-101, messageString);
        }

        public FrameException(String messageString, Throwable e) {
            super(-101, messageString, e);
        }

    }
}
