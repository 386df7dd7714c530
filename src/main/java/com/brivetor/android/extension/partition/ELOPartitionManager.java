/*
 * Wraps the binder service registered as "elo_partition" for flash partition reads and writes and
 * named-value storage, and fans the service's read and write completion callbacks out to local
 * listeners. getInstance looks the service up and builds a manager. addListener registers one
 * shared binder callback with the service on first use, and removeListener unregisters it once the
 * local list is empty. Incoming callbacks copy mListeners under its lock and then call each
 * ELOPartitionEventListener outside the lock. Service calls turn a remote failure into a default
 * return (false or "") instead of throwing.
 */
package com.brivetor.android.extension.partition;

import android.content.Context;
import android.elo.partition.IELOPartitionService;
import android.elo.partition.IELOPartitionServiceListener;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Defines operations for accessing, listening to, and modifying flash Partion on the device
 */

public class ELOPartitionManager {

    private static final String ELO_VERSION = "ELO_FW_Ver: 0.01.001.20140704 aplha";

    private static final String TAG = "ELOPartitionManager";
    /** Debug Flag */
    private static final boolean DBG = true;
    private final IELOPartitionService mService;
    private final Context mContext;
    /**
     * Guarded by its own monitor: adding, removing and the callback snapshots all synchronize on
     * this list, and mBinderListener is only changed inside that lock.
     */
    private ArrayList<ELOPartitionEventListener> mListeners = new ArrayList<ELOPartitionEventListener>();
    
    /**
     * Status codes count up from SUCCESS (0, 1, 2, 3), while INVALID_RESPONSE stands apart at -1;
     * this class never compares a result against them.
     */
    public static final int SUCCESS = 0;
    public static final int PARTITION_NOT_AVAILABLE = SUCCESS + 1;
    public static final int GENERIC_FAILURE = SUCCESS + 2;
    public static final int REQUEST_NOT_SUPPORTED = SUCCESS + 3;
    public static final int INVALID_RESPONSE = -1;

    /**
     * Single binder-side callback shared by all local listeners; null means it is not currently
     * registered with the service.
     */
    private ELOPartitionBinderListener mBinderListener;

    private class ELOPartitionBinderListener extends IELOPartitionServiceListener.Stub
    {
        /**
         * The snapshot copy lets a listener call addListener or removeListener from inside its
         * callback without a ConcurrentModificationException, and the lock is not held while
         * listener code runs.
         */
        public void onPartition_ReadDone(int result, byte[] data) {
            Log.i(TAG, "result: " + result);
            ArrayList<ELOPartitionEventListener> listeners;
            synchronized (mListeners)
            {
                listeners = new ArrayList<ELOPartitionEventListener>(mListeners);
            }
            int size = listeners.size();
            Log.i(TAG, "ELOPartitionManager, onPartition_ReadDone, size: " + size);
            for (int i = 0; i < size; i++)
            {
                Log.i(TAG, "mListeners.get(i).onPartition_ReadDone(result, data);");
                listeners.get(i).onPartitionReadDone(result, data);
            }
        }
        
        /**
         * Same snapshot-then-dispatch pattern as the read callback, forwarding only the result
         * code.
         */
        public void onPartition_WriteDone(int result) {
            Log.i(TAG, "result: " + result);
            ArrayList<ELOPartitionEventListener> listeners;
            synchronized (mListeners)
            {
                listeners = new ArrayList<ELOPartitionEventListener>(mListeners);
            }
            int size = listeners.size();
            Log.i(TAG, "ELOPartitionManager, onPartition_WriteDone, size: " + size);
            for (int i = 0; i < size; i++)
            {
                Log.i(TAG, "mListeners.get(i).onPartition_WriteDone(result);");
                listeners.get(i).onPartitionWriteDone(result);
            }
        }
    }

    private ELOPartitionManager(Context context, IELOPartitionService service) {
        Log.i(TAG, "Init ELOPartitionManager, service: " + service + ", Version: " + ELO_VERSION);
        mContext = context;
        mService = service;
    }

    /**
     * Performs a fresh service lookup and returns a new manager on each call, so separate callers
     * get separate listener lists and separate binder registrations.
     */
    public static ELOPartitionManager getInstance(Context ctx)
    {
        IBinder b = ServiceManager.getService("elo_partition");
        ELOPartitionManager manager = new ELOPartitionManager(ctx, IELOPartitionService.Stub.asInterface(b));
        return manager;
    }

    /**
     * Add an ELO Partition Listener to the Flash Partion Manager.
     * 
     * <p>The listener must be added to receive notifications when its listener be invoked.
     * 
     * <p><em>Note that if a particular listener instance
     * is already in the list then this function should not modify the list.</em></p>
     * 
     * @param listener the listener to be added
     */
    public void addListener(ELOPartitionEventListener listener)
    {
        if (listener == null)
        {
            Log.e(TAG, "listener == null");
            return;
        }

        synchronized (mListeners)
        {
            // Registers the shared callback lazily on the first add. On RemoteException the field
            // is reset to null and the listener is not added, so the next addListener retries the
            // registration.
            if (mBinderListener == null)
            {
                try
                {
                    mBinderListener = new ELOPartitionBinderListener();
                    mService.registerListener(mBinderListener);
                }
                catch (RemoteException e)
                {
                    mBinderListener = null;
                    Log.e(TAG, "Register mBinderListener failed");
                    return;
                }
            }
            int size = mListeners.size();
            // Duplicates are detected by identity (==), not equals, so adding the same instance
            // twice keeps one entry, while two distinct instances are both kept.
            for (int i = 0; i < size; i++)
            {
                ELOPartitionEventListener l = mListeners.get(i);
                if (l == listener)
                {
                    Log.d(TAG, "listener: " + listener + ", been registered!!");
                    return;
                }
            }
            Log.i(TAG, "mListeners.add(listener), listener: " + listener);
            mListeners.add(listener);
            Log.i(TAG, "mListeners.size(): " + mListeners.size());
        }
    }

    /**
     * Remove an Elo Partition Listener.
     * 
     * <p>This has no effect if the listener wasn't previously added.
     * 
     * @param listener the listener to be removed
     */
    public void removeListener(ELOPartitionEventListener listener)
    {
        if (listener == null)
        {
            Log.e(TAG, "listener == null");
            return;
        }

        synchronized (mListeners)
        {
            int size = mListeners.size();
            Log.e(TAG, "unregisterListener, size = " + size + ", listener = " + listener);
            for (int i = 0; i < size; i++)
            {
                ELOPartitionEventListener l = mListeners.get(i);
                Log.e(TAG, "l = " + l);
                // Only the first identity match is removed; because addListener rejects
                // duplicates, there is at most one.
                if (l == listener)
                {
                    Log.i(TAG, "mListeners.remove(i); i = " + i);
                    mListeners.remove(i);
                    break;
                }
            }
            // Once the last listener is gone, the shared callback is unregistered. If that remote
            // call fails, mBinderListener stays set, so addListener will not register again, and
            // any later removeListener call retries the unregister.
            if (mListeners.size() == 0 && mBinderListener != null)
            {
                try
                {
                    Log.i(TAG, "mService.unregisterListener(mBinderListener);");
                    mService.unregisterListener(mBinderListener);
                    mBinderListener = null;
                }
                catch (RemoteException e)
                {
                    Log.e(TAG, "Unregister mBinderListener failed");
                    return;
                }
            }
        }
    }

    /**
     * Returns the service's answer, or false if the remote call throws, so a false result covers
     * both a refused request and a failed transaction.
     */
    public boolean partitionRead(int partition,int size) {
        try 
        {
            return mService.partitionRead(partition,size);
        }
        catch (RemoteException e) 
        {
            Log.e(TAG, "RemoteException when partitionRead, ex: " + e);
        }
        return false;        
    }

    /**
     * Same error mapping as partitionRead; buffer, partition and size are passed to the service
     * unchanged.
     */
    public boolean partitionWrite(byte[] buffer, int partition, int size) 
    {
        try 
        {
            return mService.partitionWrite(buffer, partition, size);
        }
        catch (RemoteException e) 
        {
            Log.e(TAG, "RemoteException when partitionWrite, ex: " + e);
        }
        return false;
    }

    /**
     * Catches every Exception, not only RemoteException, and maps it to an empty string, so a
     * failure looks the same as an empty string returned by the service.
     */
    public String eloRead(String name) {
        try {
            Log.i(TAG, "mService.eloRead");
            return mService.eloRead(name);
        } catch (Exception e) {
        }
        return "";
    }

    public boolean eloWrite(String name,String value){
        try {
            Log.i(TAG, "mService.eloWrite(" + value + ")");
            return mService.eloWrite(name,value);
        } catch (Exception e) {
        }
        return false;
    }
        
    /**
     * Any Exception yields false, the same result as a refusal from the service.
     */
    public boolean deleteFile(String name) {
        try {
            Log.i(TAG, "mService.eloRead");
            return mService.deleteFile(name);
        } catch (Exception e) {
        }
        return false;
    }
}
