/*
 * Reads and writes the Wiegand character device at /dev/wiegand through a process-wide singleton.
 * startReading stores a callback and posts a start message to a worker HandlerThread. That worker
 * reads up to 40 bytes per pass, forwards each non-empty chunk to mUIHandler on the thread that
 * built the instance, and re-posts itself after 10 ms to keep polling. write copies the bytes into
 * a message for the same worker, which writes them at once when idle or right after the next read
 * while polling. stopReading posts a stop message that removes queued polls and closes the stream.
 */
package android.os.yx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class YxWiegand {

    private static final String TAG = "YxWiegand";
    private final boolean DBG = true;

    /**
     * Static so the worker's polling pass can read it; once realese sets it to null, the loop
     * stops re-posting itself after its current pass.
     */
    private static Handler mUIHandler;

    private HandlerThread mHandlerThread;
    private MyHandler mHandler;
    private YxWiegandCallBack mCallBack;
    /**
     * True from startReading until stopReading, or until the worker finds the device missing or
     * cannot open it; a second startReading in between returns false.
     */
    private static boolean mHasStartReading;

    private Context mContext;

    protected class MyHandler extends Handler {
        public static final int MSG_START_READING = 1;
        public static final int MSG_STOP_READING = 2;
        public static final int MSG_WRITE_DATA = 3;

        private File mWiegand = null;
        private FileInputStream mReader = null;
        /**
         * Holds only the latest pending write; a write posted before the previous one is flushed
         * replaces it.
         */
        private byte[] mWriteBuffer = null;

        /**
         * Set once polling begins so MSG_WRITE_DATA leaves its buffer to the polling loop; cleared
         * only by MSG_STOP_READING.
         */
        private boolean mReading = false;

        public MyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Opens the device separately for each write; the buffer is dropped after one attempt even
         * if the write throws IOException.
         */
        private void checkAndWriteData() {
            if (mWriteBuffer != null) {
                try (FileOutputStream writer = new FileOutputStream("/dev/wiegand")) {
                    writer.write(mWriteBuffer);
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mWriteBuffer = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch(what) {
                case MSG_START_READING:
                    byte[] wiegandData = null;
                    int bytesRead = 0;
                    if (mWiegand == null) {
                        mWiegand = new File("/dev/wiegand");
                    }
                    if (!mWiegand.exists()) {
                        mWiegand = null;
                        Log.e(TAG, "The wiegand file isn't exist.");
                        mHasStartReading = false;
                        return;
                    }
                    if (mReader == null) {
                        try {
                            mReader = new FileInputStream(mWiegand);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            mHasStartReading = false;
                            return;
                        }
                    }
                    wiegandData = new byte[40];
                    mReading = true;
                    try {
                        // bytesRead stays 0 if the read throws and is -1 at end of stream; both
                        // cases skip forwarding below.
                        bytesRead = mReader.read(wiegandData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Copied to a local so a realese that nulls the field between the check and
                    // the use cannot cause a null dereference.
                    Handler uiHandler = mUIHandler;
                    if (uiHandler != null) {
                        if (bytesRead > 0) {
                            byte[] data = new byte[bytesRead];
                            // Trims to the bytes actually read, e.g. a 4-byte read yields a 4-byte
                            // array, not the 40-byte buffer.
                            System.arraycopy(wiegandData, 0, data, 0, bytesRead);
                            uiHandler.sendMessage(uiHandler.obtainMessage(1, data));
                        }
                        checkAndWriteData();
                        SystemClock.sleep(10);
                        // Keep polling the device until reading is stopped
                        sendEmptyMessage(MSG_START_READING);
                    }
                    break;
                case MSG_STOP_READING:
                    // Removes the already queued next poll, which ends the loop because only a
                    // poll re-posts a poll.
                    if (hasMessages(MSG_START_READING)) {
                        removeMessages(MSG_START_READING);
                    }
                    if (mReader != null) {
                        try {
                            mReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mReader = null;
                    }
                    // Clearing these makes the next MSG_START_READING look up and reopen the
                    // device.
                    mWiegand = null;
                    mReading = false;
                    break;
                case MSG_WRITE_DATA:
                    mWriteBuffer = (byte[]) msg.obj;
                    if (!mReading) {
                        checkAndWriteData();
                    }
                    break;
            }
        }

    }

    private static YxWiegand yxWiegand;

    private YxWiegand(Context context) {
        mContext = context;

        // The no-argument Handler binds to the Looper of the thread calling getInstance, so
        // callbacks run there; what 1 carries a byte array read by the worker.
        mUIHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        byte[] data = (byte[]) msg.obj;
                        if (mCallBack != null && data != null) {
                            mCallBack.onNewValue(data);
                        }
                        break;
                }
            }

        };
        mHandlerThread = new HandlerThread("WiegandReading");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
        mHasStartReading = false;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance until realese
     * clears it.
     */
    public static synchronized YxWiegand getInstance(Context context) {
        if (yxWiegand == null) {
            yxWiegand = new YxWiegand(context);
        }
        return yxWiegand;
    }

    public void realese() {
        stopReading();
        synchronized (YxWiegand.class) {
            yxWiegand = null;
        }
        mHandler = null;
        mUIHandler = null;
        // Quitting safely lets the queued stop close the device before the thread ends.
        mHandlerThread.quitSafely();
        mHandlerThread = null;
    }

    public boolean startReading(YxWiegandCallBack c) {
        if (mHasStartReading) {
            Log.e(TAG, "The wiegand reading has been started.");
            return false;
        }

        mCallBack = c;
        // Set before posting so a second call returns false even before the worker has run.
        mHasStartReading = true;
        mHandler.sendEmptyMessage(MyHandler.MSG_START_READING);
        return true;
    }

    public void stopReading() {
        if (mHasStartReading) {
            mHasStartReading = false;
            // Discards chunks not yet delivered, so the old callback gets no data after stopping.
            if (mUIHandler.hasMessages(1)) {
                mUIHandler.removeMessages(1);
            }
            mHandler.sendEmptyMessage(MyHandler.MSG_STOP_READING);
            mCallBack = null;
        }
    }

    public boolean write(byte[] data) {
        // Copies the array so later changes by the caller do not alter the queued write; the
        // method returns true whatever the write's outcome.
        byte[] temp = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, temp.length);
        mHandler.sendMessage(mHandler.obtainMessage(MyHandler.MSG_WRITE_DATA, temp));
        return true;
    }

    /**
     * Receives each non-empty chunk read from the device, on the thread that created the instance.
     */
    public interface YxWiegandCallBack {
        void onNewValue(byte[] data);
    }

}
