/*
 * Opens a printer device through EloPeripheralManager and forwards reads, writes and close to it,
 * using the integer descriptor returned at open time. The constructor must run first: it sets
 * mEloManager and mIntFd, and every later call depends on both. readPrinter and writePrinter test
 * mIntFd against -1 and skip the manager when the open failed, while close passes the descriptor
 * on unchecked. Failures are printed rather than thrown, and readPrinter reports them as -1.
 */
package com.jalmetro.library.gen5.paypoint.register2.printer;

import android.content.Context;
import android.util.Log;

import com.jalmetro.library.gen5.EloPeripheralManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    public static final boolean USE_SDK_API = true;
    private static final String TAG = "SDK_API_PRINTER";
    private static final String VERSION = "1.0.1";
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private FileDescriptor mFd;
    /**
     * Descriptor handed to each later manager call; -1 marks a failed open.
     */
    private int mIntFd;

    private EloPeripheralManager mEloManager;

    public SerialPort(Context context, File device, int baudrate, int flags) {
        try {
            if (USE_SDK_API) {
                mEloManager = new EloPeripheralManager(context, null);
                // If openPrinter or the manager constructor throws, the catch below sets mIntFd to -1.
                // The -1 checks below then cover both that case and a -1 returned from this call.
                mIntFd = mEloManager.openPrinter(device.getAbsolutePath(), baudrate, flags);

                getVersion();
                Log.d(TAG, "SerialPort(), mIntFd: " + mIntFd);
            }
        } catch (NoClassDefFoundError | Exception e) {
            mIntFd = -1;
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (USE_SDK_API) {
                Log.d(TAG, "closePrinter: " + mIntFd);
                // When the manager constructor failed, mEloManager is null here, and the resulting
                // exception lands in the catch below, so close never throws.
                mEloManager.closePrinter(mIntFd);
                return;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    public InputStream getInputStream() {
        try {
            return mFileInputStream;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public OutputStream getOutputStream() {
        try {
            return mFileOutputStream;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getVersion() {
        try {
            if (USE_SDK_API) {
                Log.d(TAG, "SDK API's PRINTER layer version: " + VERSION);
                return VERSION;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the manager's result for a valid descriptor, and -1 both when mIntFd is -1 and when
     * the call throws, so the value alone does not tell a failed open from a failed read.
     */
    public int readPrinter(byte[] buffer) {
        try {
            if (USE_SDK_API) {
                Log.d(TAG, "readPrinter: " + mIntFd);
                if (mIntFd != -1) {
                    return mEloManager.readPrinter(mIntFd, buffer);
                } else {
                    return -1;
                }
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * With mIntFd at -1 the write is skipped without any signal to the caller; size is passed
     * through to the manager as given.
     */
    public void writePrinter(byte[] buffer, int size) {
        try {
            if (USE_SDK_API) {
                Log.d(TAG, "writePrinter: " + mIntFd);
                if (mIntFd != -1) {
                    mEloManager.writePrinter(mIntFd, buffer, size);
                }
                return;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    // JNI
    private static native FileDescriptor nativeOpen(String path, int baudrate,
                                                    int flags);

    private native void nativeClose();
}
