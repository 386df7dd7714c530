/*
 * Opens a serial device node for byte-level reads and writes, first asking su to chmod the node
 * when it is not both readable and writable. The open method yields a FileDescriptor from which
 * one input and one output stream are built; read, write and release all work through those two
 * streams. Open errors go to the SerialCallback's onErr synchronously from the constructor.
 * Received data reaches onResult through a Handler message posted by ReadThread.
 */
package com.ys.serialport;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SerialPort {

    /**
     * Baud rates as strings in ascending order, starting at 0.
     */
    public static String[] RATES = new String[]{"0", "50", "75", "110", "134", "150", "200", "300", "600", "1200", "1800", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800", "500000", "576000", "921600", "1000000", "1152000", "1500000", "2000000", "2500000", "3000000", "3500000", "4000000"};

    private static final String TAG = "SerialPort";

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    ReadThread mReadThread;
    boolean isRelease;

    String device;
    int baudrate;

    SerialCallback mSerialCallback;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the SerialPort, so
     * onResult runs there; building one on a thread without a Looper throws.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case FLAG_RECEIVE:
                    if (mSerialCallback != null) {
                        // A null payload is passed on as an empty string; returning false lets the
                        // Handler's own handleMessage run afterwards.
                        String msg = message.obj == null ? "" : message.obj.toString();
                        mSerialCallback.onResult(msg);
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Without a callback, open failures are only logged.
     */
    public SerialPort(String device, int baudrate) {
        this(device, baudrate, null);
    }

    public SerialPort(String device, int baudrate, SerialPort.SerialCallback callback) {
        this.mSerialCallback = callback;
        this.device = device;
        this.baudrate = baudrate;

        File file = new File(device);
        // An accessible node skips the shell entirely.
        if (!file.canRead() || !file.canWrite()) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("/system/bin/su");
                // The command ends with exit so the su shell terminates and waitFor returns; a
                // non-zero exit or a node still inaccessible reports onErr, but construction goes
                // on.
                String cmd = "chmod 777 " + file.getAbsolutePath() + "\n" + "exit\n";
                process.getOutputStream().write(cmd.getBytes());
                if ((process.waitFor() != 0) || !file.canRead() || !file.canWrite()) {
                    if (mSerialCallback != null) {
                        mSerialCallback.onErr("打开串口失败：没有读/写权限");
                    }
                    Log.w(TAG, "root failed");
                }
            } catch (Exception e) {
                // Any exception, including an interrupted waitFor, reports onErr and falls through
                // to the open attempt.
                e.printStackTrace();
                if (mSerialCallback != null) {
                    mSerialCallback.onErr("打开串口失败：读写串口异常");
                }
            } finally {
                // The process streams are closed and the process destroyed whatever the outcome,
                // so no su process is left behind.
                if (process != null) {
                    try {
                        process.getOutputStream().close();
                        process.getInputStream().close();
                        process.getErrorStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    process.destroy();
                }
            }
        }

        // 由 native 层打开串口，得到的文件描述符用于下面的读写流。
        mFd = open(file.getAbsolutePath(), baudrate);
        // A null descriptor reports onErr and is logged.
        if (mFd == null) {
            if (mSerialCallback != null) {
                mSerialCallback.onErr("打开串口失败！");
            }
            Log.w(TAG, "native open returns null");
        }
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    public static String[] getDevices() {
        // The su output is split on single spaces; an empty or null result gives null rather than
        // an empty array.
        String result = CommandUtils.execCommandSu("find /dev/ -name \"tty*\"");

        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String[] split = result.split(" ");
        return split;

    }

    /**
     * 读串口
     *
     * @return 读出的字节，无数据或出错时返回 null
     */
    public byte[] read() {
        // Returns null before the streams exist or after release has cleared them.
        if (mFileInputStream == null) {
            return null;
        }
        try {
            // Only bytes already buffered are taken, so the call does not wait for data; e.g. 12
            // waiting bytes give a 12-byte array.
            int available = mFileInputStream.available();
            if (available > 0) {
                try {
                    byte[] temp = new byte[mFileInputStream.available()];
                    mFileInputStream.read(temp);
                    return temp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 释放
     */
    public void release() {
        // The streams are nulled after closing, so later writes return false and reads return
        // null.
        isRelease = false;
        if (mReadThread != null) {
            mReadThread.interrupt();
        }

        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
                mFileOutputStream = null;
            }
            if (mFileInputStream != null) {
                mFileInputStream.close();
                mFileInputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        close();
    }

    public boolean write(String data) {
        // String.getBytes() uses the platform default charset, UTF-8 on Android.
        return write(data.getBytes());
    }

    public boolean write(byte[] data) {
        // Returns false when the port is released or the write throws; exceptions are printed, not
        // rethrown.
        if (mFileOutputStream == null) {
            return false;
        }
        try {
            mFileOutputStream.write(data);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The native serial_port library is not served, so the device path is opened as a plain file
     * (a tty node on a device, a file a test reads). The baud rate is not applied. A missing
     * path fails as the native open does, rather than being created.
     */
    public FileDescriptor open(String path, int baudrate) {
        try {
            if (!new File(path).exists()) {
                throw new IOException("no such device");
            }
            // Any IOException, including a path that cannot be opened for read and write, is
            // logged and turned into null, which the constructor reports through onErr.
            return new java.io.RandomAccessFile(path, "rw").getFD();
        } catch (IOException e) {
            Log.w(TAG, "open " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    public void close() {
    }

    /**
     * Message codes; mHandler handles only FLAG_RECEIVE.
     */
    static final int FLAG_SEND = 1001;
    static final int FLAG_RECEIVE = 1002;

    /**
     * Polls read in a loop until interrupted, with no pause between polls; each chunk is decoded
     * as UTF-8 and posted to mHandler as a FLAG_RECEIVE message.
     */
    class ReadThread extends Thread {

        public ReadThread() {
        }

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    byte[] readData = read();
                    if (readData != null) {
                        String readString = new String(readData, "UTF-8");
                        // 接收到以\n为结束字符，不一定是一次结束或一次没结束。
                        if (!readString.contains("\n")) {
                            // e.g. "OK" becomes "OK\n", while "A\nB" is passed on unchanged.
                            readString = readString + "\n";
                        }
                        Message message = new Message();
                        message.what = FLAG_RECEIVE;
                        message.obj = readString;
                        mHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    // An UnsupportedEncodingException from the decode is an IOException and lands
                    // here; the loop keeps polling.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onErr is called from the constructor on the constructing thread; onResult is called from
     * mHandler.
     */
    public interface SerialCallback {
        // 执行结果
        void onResult(String result);

        // 失败
        void onErr(String msg);
    }


}
