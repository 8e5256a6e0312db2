/*
 * Builds request frames for the scooter, and reassembles and parses the reply frames received over
 * BLE. Both directions use the layout start byte, header byte, sequence number, total length,
 * payload, then an XOR checksum of all preceding bytes. buildRequest fills a shared transmit
 * buffer and returns a copy sized by the length byte. onBytesReceived gathers chunks in a receive
 * buffer, validates a complete frame and hands a copy to a single-thread executor, where
 * parseFrame routes the payload by its first byte. Parsed values are stored in AppManager static
 * fields and reported as Messages to AppManager handlers.
 */
package com.telteria.powerscooter.support;

import android.os.Bundle;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 蓝牙通信协议
public class ScooterProtocol {

    /**
     * 协议常量定义
     */
    static final	byte	SOF							= 2;		// 帧头起始字符
    static final	byte	CMD_R_MODE					= 1;			// 读型号
    static final	byte	CMD_R_DATA					= 2;			// 读配置
    static final	byte	CMD_R_ETLE					= 5;			// 滑板车读配置
    /**
     * 收发缓存
     */
    private	   byte[] rxBuffer = new byte[100];
    private    byte[] txBuffer = new byte[100];
    private    byte   frameHead = ScooterProtocol.SOF;
    /**
     * Incremented before every request frame and wraps within the byte range.
     */
    private    byte   sequence = 0;// 帧序号
    private    byte   frameLength = 5;
    private    byte   txPos = 4;
    private    int    rxPos = 0;

    /**
     * Sequence byte of the last accepted reply; a reply carrying the same value is dropped as a
     * repeat.
     */
    private    byte lastSeq = -1;

    /**
     * 异步任務執行者
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * XORs the first paramLength bytes; for the bytes 0x02, 0x01, 0x01, 0x06, 0x05 the result is
     * 0x01.
     */
    private byte checksum(byte[] paramBuffer, byte paramLength) {
        byte checksum = 0;
        for (int i = 0; i < paramLength; i++) {
            checksum ^= paramBuffer[i];
        }
        return checksum;
    }

    /**
     * 每次组帧都调用，顺序号变化
     */
    //按照协议组发送帧
    private void beginTxFrame() {
        sequence++;//tx的计数
        // Length 5 counts the four header bytes plus the trailing checksum; payload bytes are
        // added by appendToFrame.
        frameLength = 5;
        txPos = 4;
        txBuffer[0] = frameHead;
        txBuffer[1] = AppManager.frameHeader;
        txBuffer[2] = sequence;
        txBuffer[3] = frameLength;
    }

    //将数据追加到发送帧
    private void appendToFrame(byte[] dataArr) {
        // The length byte is rewritten after each append so it matches the bytes written so far
        // plus the checksum.
        frameLength += dataArr.length;
        txBuffer[3] = frameLength;
        for (int i = 0; i < dataArr.length; i++) {
            txBuffer[txPos] = dataArr[i];
            txPos++;
        }
    }

    //功能：判断型号
    private byte[] buildModePayload() {
        byte[] bytes = null;
        if (AppManager.modelType == 1) {
            bytes = new byte[]{1};
        } else if (AppManager.modelType == 2) {
            bytes = new byte[]{1, 0x00, 3};
        }
        return bytes;

    }

    //更新UI全部数值
    private void dispatchDataReply(byte[] payload) {
        if (payload.length < 8) {
            System.out.println("接收报文长度错误！");
            return;
        }
        Message msg = new Message();
        // payload[0] is the command byte, so values start at index 1; bytes 5 to 7 are also passed
        // on as the Data array, so the what code at index 6 appears in both.
        msg.what = payload[6];
        msg.arg1 = payload[1];
        msg.arg2 = payload[2];
        AppManager.transmission = payload[3];
        AppManager.startMode = payload[4];
        byte[] bytes = new byte[3];
        System.arraycopy(payload, 5, bytes, 0, 3);
        Bundle b = new Bundle();// 存放数据
        b.putByteArray("Data", bytes);
        msg.setData(b);
        AppManager.statusHandler.sendMessage(msg);

    }

    /**
     * 滑板车读取配置
     */
    private byte[] buildQueryPayload() {
        return new byte[]{ScooterProtocol.CMD_R_ETLE};
    }

    //比对型号：小于200为1，否则为2
    private void handleModeReport(byte[] payload) {
        if (payload.length < 3) {
            System.out.println("接收报文长度错误！");
            return;
        }
        AppManager.requestCommand = ScooterProtocol.CMD_R_MODE;
        // Big-endian 16-bit model number. For example, 0x00 0xC8 gives 200, which selects model
        // type 2.
        int mode = (payload[1] & 0xFF) << 8 | (payload[2] & 0xFF);
        mode = mode & 0xFFFF;
        if (mode < 200) {
            AppManager.modelType = 1;
        } else {
            AppManager.modelType = 2;
        }
    }

    /**
     * 滑板车写配置
     */
    private byte[] buildSettingsPayload() {
        return new byte[]{(byte) 0x81, (byte) AppManager.transmission, (byte) AppManager.startMode};
    }

    // 修改配置的返回值
    private void dispatchSettingsAck(byte[] payload) {
        if (payload.length < 4) {
            System.out.println("接收报文长度错误！");
            return;
        }
        // Without a registered handler the ack is ignored, and the stored transmission and start
        // mode stay unchanged.
        if (AppManager.setupResultHandler != null)
        {
            Message msg = new Message();
            msg.what = payload[3];
            AppManager.transmission = payload[1];
            AppManager.startMode = payload[2];
            AppManager.setupResultHandler.sendMessage(msg);
        }
    }

    /**
     * 滑板车获取电量
     */
    private byte[] buildInfoPayload() {
        return new byte[]{(byte) 0x87,
                (byte) AppManager.batteryLevel, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
    }

    /**
     * 获取滑板车的电量
     */
    private void dispatchInfo(byte[] payload) {
        if (payload.length < 3) {
            System.out.println("接收报文长度错误！");
            return;
        }
        if (AppManager.setupResultHandler != null) {
            Message msg = new Message();
            msg.what = payload[2];
            AppManager.batteryLevel = payload[1];
            AppManager.setupResultHandler.sendMessage(msg);
        }
    }

    /**
     * 接收报文处理
     */
    public void onBytesReceived(final byte[] notifyData) {
        if (notifyData == null || notifyData.length == 0) {
            return;
        }
        // A chunk that cannot fit in the remaining buffer space discards everything received so
        // far.
        if (notifyData.length > rxBuffer.length - rxPos) {
            rxPos = 0;
            System.out.println("接收缓存溢出，从新接收!");
            return;
        }
        System.arraycopy(notifyData, 0, rxBuffer, rxPos, notifyData.length);
        // A chunk shorter than 20 bytes is treated as the end of a frame and validated at once; a
        // chunk of 20 or more waits for more data until the byte count equals the length byte at
        // index 3.
        rxPos = rxPos + notifyData.length;
        //解析数据（收数据）
        if (notifyData.length >= 20 && rxPos != rxBuffer[3])//如果返回的消息长度不小于20，且已收长度不等于帧长（没收全）
        {
            if (rxPos < 100)//缓存未溢出，继续接收
            {
                System.out.println("接收报文分片，继续接收拼合!");
                return;
            } else {
                rxPos = 0;
                System.out.println("接收缓存溢出，从新接收!");
                return;
            }
        }
        //校验数据
        if (rxBuffer[rxPos - 1] != checksum(rxBuffer, (byte) (rxPos - 1)))//判断校验和
        {
            System.out.println("接收报文校验错误！");
            rxPos = 0; //清0
            return;
        } else if (rxBuffer[0] != ScooterProtocol.SOF)//判断帧头=2
        {
            System.out.println("接收报文非本协议！");
            rxPos = 0; //清0
            return;
        } else if (rxBuffer[1] != AppManager.frameHeader)//判断帧头第二字节
        {
            // The peer's second header byte is adopted rather than rejected, so later requests
            // built by beginTxFrame carry it.
            AppManager.frameHeader = rxBuffer[1];
        }
        if (rxBuffer[2] == lastSeq) {
            System.out.println("接收报文重复！");
            rxPos = 0; //清0
            return;
        } else {
            lastSeq = rxBuffer[2];
        }
        // Parsing runs on the single-thread executor, so frames are handled one at a time and in
        // order. It gets its own copy of the frame, because the buffer takes the next chunk.
        executor.execute(new FrameParseTask(this, rxBuffer.clone()));

        // Reset after handing off the frame so the next chunk starts a new frame at index 0.
        rxPos = 0;
    }

    void parseFrame(byte[] frame) {
        // frame is a copy of the whole 100-byte receive buffer, so its length byte, not the array
        // size, bounds the payload; a length byte of 9 gives a four-byte payload at indices 4 to
        // 7.
        int payloadLength = frame[3] - 5;
        if (payloadLength < 1 || payloadLength > frame.length - 4) {
            System.out.println("接收报文长度错误！");
            return;
        }
        byte[] payload = new byte[payloadLength];
        System.arraycopy(frame, 4, payload, 0, payloadLength);
        // Case labels are signed bytes: -126 is 0x82 and -120 is 0x88.
        switch (payload[0]) {
            case -126://82取返回值
                dispatchSettingsAck(payload);//返回值（修改成功/失败）
                break;
            case -120: //88取电量
                dispatchInfo(payload);
                break;
            case CMD_R_DATA://02
                dispatchDataReply(payload);//更新UI
                break;
            case 6://06
                handleModeReport(payload); //滑板车比对型号
                break;
            default:
                System.out.println("没有此接收命令！");
        }
    }

    /**
     * 组帧函数
     */
    public byte[] buildRequest(final byte functionCode) {
        // The request starts with the header and the next sequence number; an unknown function
        // code leaves the payload empty and yields a five-byte frame.
        beginTxFrame();
        switch (functionCode) {
            case -127://81
                appendToFrame(buildSettingsPayload());
                break;
            case -121://87
                appendToFrame(buildInfoPayload());
                break;
            case CMD_R_MODE://01
                appendToFrame(buildModePayload());
                break;
            case CMD_R_ETLE:
                appendToFrame(buildQueryPayload());//05
                break;
            default:
                System.out.println("没有发现请求命令返回空报文！");
                break;
        }
        // For function code 5, the payload byte goes to index 4 and txPos becomes 5. The checksum
        // of bytes 0 to 4 is then stored at index 5, and a six-byte copy is returned.
        txBuffer[txPos] = checksum(txBuffer, txPos);
        // A new array is returned because txBuffer is reused by the next request.
        byte[] request = new byte[txBuffer[3]];
        System.arraycopy(txBuffer, 0, request, 0, txBuffer[3]);
        return request;
    }
}
