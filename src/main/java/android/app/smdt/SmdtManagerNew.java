/*
 * Client-side facade that forwards device, display, info, network, system and custom hardware
 * calls to a remote system service over Binder. One lazily created instance holds the service
 * proxy in mService. Before each call, getService looks the binder up by name through
 * ServiceManager when the proxy is missing or dead, links a death recipient, and reports whether a
 * live proxy is present. When there is no live proxy or the remote call throws, the wrappers log
 * through DEBUG, which sends the text to the same service, and return a fallback: an error code
 * for numbers, null or an empty string for objects, or nothing for void callback calls. A few
 * calls also check isSystemApp, set once in the constructor from the calling uid, before they
 * reach the service.
 */
package android.app.smdt;

import android.app.smdt.util.ErrorCode;
import android.app.smdt.util.MethodUtil;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.List;

/**
 * Implements ISmdtManageNew by forwarding each method to the method of the same name on the
 * ISmdtManagerNew proxy. The constructor is private, so getInstance is the only way to get an
 * object, and all callers in a process share one proxy and one isSystemApp value.
 */
public class SmdtManagerNew implements ISmdtManageNew{
	/**
	 * Null until the first successful lookup, and set back to null by the death recipient; the
	 * next getService call then looks the service up again rather than calling a dead binder.
	 */
	private ISmdtManagerNew mService;
	private Context mContext;
	/**
	 * Volatile so that the double-checked locking in getInstance makes a fully constructed object
	 * visible to other threads, not one whose fields are still being written.
	 */
	private static volatile SmdtManagerNew instance=null;
	/**
	 * Written only in the constructor and never changed afterwards; it gates the private partition
	 * read and write and the restricted command values of sys_getControl and sys_setControl.
	 */
	private boolean isSystemApp = false;

	/**
	 * Registered on the service binder by getService; when the service process dies it clears the
	 * cached proxy, so the next wrapper call does a fresh lookup instead of failing on a dead
	 * binder.
	 */
	private IBinder.DeathRecipient mDeathRecipient=new IBinder.DeathRecipient(){
		@Override
		public void binderDied() {
			// Returns early when mService is already null, for example if a death notice arrives
			// after the reference has been cleared, which would otherwise throw
			// NullPointerException on asBinder.
			if (mService == null) {
				return;
			}
			Log.e("SMDTAPI", "Binder Died!" );
			// Unlinks before dropping the reference so this recipient does not stay registered on
			// the dead binder; getService links the same recipient again to whichever binder it
			// finds next.
			mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
			mService = null;
		}
	};


	/**
	 * Runs once per process through getInstance. The early getService call may fail if the service
	 * is not registered yet; that is tolerated because each wrapper repeats the lookup before it
	 * uses the proxy.
	 */
	private SmdtManagerNew(Context context) {
		// Keeps the application context rather than the caller's Activity or Service, so the
		// process-wide singleton does not hold on to a short-lived component after it is
		// destroyed.
		mContext=context.getApplicationContext();
		getService();
		// uid 1000 is the system user
		if(Binder.getCallingUid() == 1000){
			// Binder.getCallingUid returns this process's own uid when no incoming Binder
			// transaction is being handled, so in a normal app call this compares the app's own
			// uid with 1000; the flag then stays fixed for the life of the singleton.
			isSystemApp = true;
		}
	}

	/**
	 * Sends a debug line to the service instead of the local log, with the level passed through
	 * unchanged; this method does no filtering by level. With no live service the message is
	 * dropped, and a RemoteException here is only printed to the error stream, not fed back into
	 * DEBUG.
	 */
	private void DEBUG(int level,String info){
		// Calling getService here means a DEBUG made from a catch block may itself start a new
		// service lookup, for example when the RemoteException came from the service dying.
		if(!getService()) {
			return;
		}
		try {
			mService.sys_printApiDebug(level,info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Double-checked locking: the outer null check avoids taking the lock once the instance
	 * exists, and the inner check stops two racing threads from both constructing. Only the first
	 * caller's context is used; context arguments on later calls are ignored, and a null context
	 * on the first call throws NullPointerException inside the constructor.
	 */
	public static SmdtManagerNew getInstance(Context context){
		if(instance==null){
			synchronized (SmdtManagerNew.class) {
				if(instance==null){
					instance=new SmdtManagerNew(context);
				}
			}
		}
		return instance;
	}
	/**
	 * Returns true only when mService refers to a binder that is alive at the moment of the final
	 * check. The lookup by MethodUtil.SERVICENAME is repeated whenever the proxy is null or its
	 * binder reports dead, so a restarted service is picked up without recreating the singleton.
	 */
	private boolean getService(){
		if(mService==null||!mService.asBinder().isBinderAlive()){
			// ServiceManager.getService returns null when nothing is registered under the name;
			// the generated asInterface then yields null, and this method returns false without
			// linking anything.
			IBinder b = ServiceManager.getService(MethodUtil.SERVICENAME);
			// The generated asInterface returns the service object itself when it lives in this
			// same process, or a proxy that wraps the binder when it lives in another process.
			mService=ISmdtManagerNew.Stub.asInterface(b);
			Log.d("SMDTAPI", "get service binder :"+ mService);
			try {
				// Links only when a proxy was produced; b cannot be null here, because asInterface
				// returns null for a null binder.
				if(mService != null){
					// linkToDeath throws RemoteException if the binder died between lookup and
					// linking; the exception is only printed, and the aliveness test below then
					// reports the service as unavailable.
					b.linkToDeath(mDeathRecipient, 0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Checks aliveness again after linking, so a binder that died during the lookup is
		// reported as unavailable even though mService was just assigned a value.
		if(mService!=null&&mService.asBinder().isBinderAlive()){
			return true;
		}
		else{
			return false;
		}
	}
    /******************************************************************************
     *                                 custom apis
     *****************************************************************************/
    @Override
    public int custom_addAppliesEncryption(String packageName, String type, String aesKey) {
        // The wrapper pattern used throughout begins here: when getService returns false, the call
        // is skipped and RET_API_ERR_EXCEPTION comes back without any IPC. A RemoteException
        // yields the same code, so the return value alone does not tell a missing service from a
        // failed transaction.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            // On success the service's own return code is handed back unchanged; this class gives
            // it no meaning, and the arguments reach the service without any local checks.
            return mService.custom_addAppliesEncryption(packageName, type, aesKey);
        } catch (RemoteException e) {
            // Logged at level 3 through DEBUG, which needs the service again; if the exception
            // came from the service going away, DEBUG finds no live binder and drops the message.
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        // Reached only after a RemoteException, since the success path returns from inside the try
        // block.
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Takes no arguments and reads or changes no local state; the whole effect, including which
     * tasks are affected, is decided by the service.
     */
    @Override
    public int custom_cleanRecentTasks() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_cleanRecentTasks();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Removal sends the package name and key but no type, unlike custom_addAppliesEncryption, so
     * the service has only those two values to match an entry.
     */
    @Override
    public int custom_delAppliesEncryption(String packageName, String aesKey) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_delAppliesEncryption(packageName, aesKey);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * telNum is forwarded without formatting or validation; an empty or null string reaches the
     * service as it is, and any rejection shows up only in the returned code.
     */
    @Override
    public int custom_dial(String telNum) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_dial(telNum);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * This class keeps no record of a dialled call, so ending a call when none was started here is
     * left to the service to report through its return code.
     */
    @Override
    public int custom_endCall() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_endCall();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Returns null, not an empty list, when the service is missing or the call throws; callers
     * must check for null before iterating over the result.
     */
    @Override
    public List<String> custom_getAppliesEncryption(String packageName) {
        if(!getService())
			return null;
        try {
            return mService.custom_getAppliesEncryption(packageName);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * A null result can come from the local fallback or from the service itself, and the two cases
     * cannot be told apart at this point.
     */
    @Override
    public String custom_getDesktopApp() {
        if(!getService())
			return null;
        try {
            return mService.custom_getDesktopApp();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * The int argument goes straight through and the service's int reply comes straight back;
     * neither is interpreted here.
     */
    @Override
    public int custom_getEncryptionResult(int result) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_getEncryptionResult(result);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Unlike its neighbours, this wrapper catches Exception, so runtime exceptions thrown by the
     * proxy call, not only RemoteException, are logged and turned into RET_API_ERR_EXCEPTION; the
     * logged text still begins with "RemoteException:".
     */
    @Override
    public int custom_getLedBrightness(int type) {
		if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
		try {
			return mService.custom_getLedBrightness(type);
		} catch (Exception e) {
			DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
		}
		return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * RET_API_ERR_EXCEPTION is the only value this wrapper produces itself, so any other number
     * came from the service for the given name.
     */
    @Override
    public int custom_getPidProcess(String name) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_getPidProcess(name);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Takes an int pid and returns text from the service; null is the local failure value and is
     * also passed through if the service sends null.
     */
    @Override
    public String custom_getPidProcessInfo(int pid) {
        if(!getService())
			return null;
        try {
            return mService.custom_getPidProcessInfo(pid);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * A read-only query with no local cache: each call costs one Binder round trip, and the value
     * is always what the service reports at that moment.
     */
    @Override
    public int custom_getRelayIoEnable() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_getRelayIoEnable();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The mode is fetched fresh on each call; custom_setRelayIoMode updates no local copy that
     * this getter could return instead.
     */
    @Override
    public int custom_getRelayIoMode() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_getRelayIoMode();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Nothing here checks that pid refers to a live process or to one owned by the caller; the
     * service decides and reports through the return code.
     */
    @Override
    public int custom_killPidProcess(int pid) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_killPidProcess(pid);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Hands the WiegandCallback binder to the service instead of returning data; the service can
     * later call into it on a Binder thread of this process. If getService fails, the method
     * returns silently and the callback is never passed on, so the caller gets no signal of that
     * failure.
     */
    @Override
    public void custom_readWiegandData(WiegandCallback callback) {
        if(!getService())
			return;
        try {
            mService.custom_readWiegandData(callback);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }

    /**
     * No callback reference is kept in this class, so releasing depends entirely on the
     * registration state held by the service.
     */
    @Override
    public int custom_releaseWiegandRead() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_releaseWiegandRead();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * cardId and len are sent together, and nothing here checks that len matches the length of
     * cardId.
     */
    @Override
    public int custom_sendWiegandCard(String cardId, int len) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_sendWiegandCard(cardId, len);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The two strings and the length are forwarded in order, and none of the three is checked;
     * since hid and pid share a type, swapping them compiles without error.
     */
    @Override
    public int custom_sendWiegandCardHIDPID(String hid, String pid, int len) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_sendWiegandCardHIDPID(hid, pid, len);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * pkgActivity travels as one string; any splitting into package and activity parts happens on
     * the service side, not here.
     */
    @Override
    public int custom_setDesktopApp(String pkgActivity) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_setDesktopApp(pkgActivity);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * This setter catches only RemoteException, unlike custom_getLedBrightness, so a runtime
     * exception from the proxy call propagates to the caller instead of becoming an error code.
     */
    @Override
    public int custom_setLedBrightness(int type, int mode) {
		if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
		try {
			return mService.custom_setLedBrightness(type,mode);
		} catch (RemoteException e) {
			DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
		}
		return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The boolean is marshalled directly; custom_getRelayIoEnable is the way to read back the
     * service's current value, since nothing is cached here.
     */
    @Override
    public int custom_setRelayIoEnable(boolean enable) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_setRelayIoEnable(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Both ints are forwarded without range checks; an out-of-range gpio or mode is not caught in
     * this class.
     */
    @Override
    public int custom_setRelayIoMode(int gpio, int mode) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.custom_setRelayIoMode(gpio, mode);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

/*****************************************************************************
 *                              dev apis
 *****************************************************************************/

    @Override
    public int dev_closeCan(String number) {
        // The device wrappers keep no open or closed bookkeeping: opening, reading, writing and
        // closing CAN, I2C, SPI and UART are independent calls, so whether an operation before
        // open is rejected is up to the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_closeCan(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Takes no identifier, unlike dev_closeCan and dev_closeUart, so the call itself does not name
     * which I2C device is closed.
     */
    @Override
    public int dev_closeI2c() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_closeI2c();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Like dev_closeI2c, it closes without naming a device; the service's own state decides what
     * is closed.
     */
    @Override
    public int dev_closeSpi() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_closeSpi();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Takes a String number like dev_openUart, dev_sendUart and dev_receiveUart do; the string is
     * not normalised here, so callers must pass it the way the service expects.
     */
    @Override
    public int dev_closeUart(String number) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_closeUart(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Returns the service's int array or null; no length is assumed here, so callers should check
     * both null and length before indexing.
     */
    @Override
    public int[] dev_getCameraConfig(int type) {
        if(!getService())
			return null;
        try {
            return mService.dev_getCameraConfig(type);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * Returns the string reported for the given type, with null as the local failure value.
     */
    @Override
    public String dev_getCameraVidPid(int type) {
        if(!getService())
			return null;
        try {
            return mService.dev_getCameraVidPid(type);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * The state comes back as an int, so callers should compare it with RET_API_ERR_EXCEPTION
     * before treating it as a real state.
     */
    @Override
    public int dev_getLedState(String number) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_getLedState(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The size comes back as an int, so it cannot exceed Integer.MAX_VALUE in whatever unit the
     * service uses, and an error code shares that same range.
     */
    @Override
    public int dev_getPublicPartitionSize(int type, int number) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_getPublicPartitionSize(type, number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Returns one path string or null, whereas dev_getUdiskPath returns a list of paths.
     */
    @Override
    public String dev_getSDcardPath() {
        if(!getService())
			return null;
        try {
            return mService.dev_getSDcardPath();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * Maps the given number string to a path through the service; null when the service is
     * unavailable or the call throws.
     */
    @Override
    public String dev_getUartPath(String number) {
        if(!getService())
			return null;
        try {
            return mService.dev_getUartPath(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * An empty list can only come from the service; local failure produces null instead.
     */
    @Override
    public List<String> dev_getUdiskPath() {
        if(!getService())
			return null;
        try {
            return mService.dev_getUdiskPath();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * Takes the same two int arguments that dev_setUsbPower takes before its boolean, and returns
     * the service's int unchanged.
     */
    @Override
    public int dev_getUsbPower(int type, int number) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_getUsbPower(type, number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Opens with a number string and an int type, while dev_closeCan later takes only the number
     * string.
     */
    @Override
    public int dev_openCan(String number, int type) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_openCan(number, type);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Opens by number string even though dev_closeI2c and the I2C read and write calls take no
     * such string.
     */
    @Override
    public int dev_openI2c(String number) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_openI2c(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The opened SPI device is not remembered here; dev_readSpi and dev_writeSpi take no number,
     * so the service decides which device they use.
     */
    @Override
    public int dev_openSpi(String number) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_openSpi(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * All six arguments go straight to the service; the four trailing ints are neither validated
     * nor defaulted here, so callers must supply every one of them.
     */
    @Override
    public int dev_openUart(String number, int baudrate, int num1, int num2, int num3, int num4) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_openUart(number, baudrate, num1, num2, num3, num4);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Returns the byte array built by the service, or null locally; the three ints describing the
     * read are not checked.
     */
    @Override
    public byte[] dev_readI2c(int num1, int num2, int num3) {
        if(!getService())
			return null;
        try {
            return mService.dev_readI2c(num1, num2, num3);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * Five ints are forwarded in order; null is returned both when the service is missing and when
     * the call throws.
     */
    @Override
    public byte[] dev_readMipsPartition(int num1,int num2,int num3, int num4,int num5) {
        if(!getService())
			return null;
        try {
            return mService.dev_readMipsPartition(num1, num2, num3, num4, num5);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * Restricted to the system uid. After the service check, a non-system caller gets null with no
     * remote read and a level 2 debug message. Because the service check comes first, an
     * unreachable service also gives null, so the result alone cannot show which of the two
     * happened.
     */
    @Override
    public byte[] dev_readPrivatePartition(int type, int id, int offset, int length, int target) {
		if(!getService())
			return null;
		// isSystemApp was fixed in the constructor, so this check does not look at the uid of the
		// thread making the current call.
		if(!isSystemApp){
			// Level 2 here, unlike the level 3 used for RemoteException, so the service can tell a
			// refused call apart from a transport failure in its debug output.
			DEBUG(MethodUtil.DEBUG_LEVEL2,"Prohibited use method (dev_readPrivatePartition) , only support system app!");
			return null;
		}

		try {
			return mService.dev_readPrivatePartition(type, id, offset, length, target);
		} catch (RemoteException e) {
			DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
		}
		return null;
	
    }

    /**
     * The public partition read has no uid gate, unlike dev_readPrivatePartition, and goes
     * straight to the service after the availability check.
     */
    @Override
    public byte[] dev_readPublicPartition(int num1, int num2, int num3, int num4, int num5) {
        if(!getService())
			return null;
        try {
            return mService.dev_readPublicPartition(num1, num2, num3, num4, num5);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * Takes a single int and no device number; the bytes returned are whatever the service reads,
     * with null as the local failure value.
     */
    @Override
    public byte[] dev_readSpi(int num) {
        if(!getService())
			return null;
        try {
            return mService.dev_readSpi(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    /**
     * Argument-free; the int reply is returned as it is, with RET_API_ERR_EXCEPTION as the only
     * value produced locally.
     */
    @Override
    public int dev_receiveCan() {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_receiveCan();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Received data arrives through the DataCallback binder, which the service may call on a
     * Binder thread of this process, so its methods must move any UI work to the main thread
     * themselves. With no service, the call returns silently and the callback is not passed on.
     */
    @Override
    public void dev_receiveUart(String number, DataCallback observer) {
        if(!getService())
			return;
        try {
            mService.dev_receiveUart(number, observer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }

    /**
     * The long and the byte array are marshalled unchanged; the array is not length-checked, and a
     * null array is passed through to the service.
     */
    @Override
    public int dev_sendCan(long num1, byte[] lens) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_sendCan(num1, lens);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The message string and the boolean are passed through without interpretation; any encoding
     * of the message happens in the service.
     */
    @Override
    public int dev_sendUart(String number, String message, boolean num) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_sendUart(number, message, num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Two ints are forwarded and no local camera state is updated, so each camera setter's effect
     * exists only in the service.
     */
    @Override
    public int dev_setCameraDirection(int num1, int num2) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_setCameraDirection(num1, num2);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Like dev_setCameraDirection, it forwards two ints with no range checks.
     */
    @Override
    public int dev_setCameraImageRotation(int num1, int num2) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_setCameraImageRotation(num1, num2);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The three booleans after the int type are positional; swapping them compiles but changes
     * which setting each value reaches.
     */
    @Override
    public int dev_setCameraMirror(int type, boolean mirror, boolean state, boolean color) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_setCameraMirror(type, mirror, state, color);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Three ints are forwarded in order and none is validated here.
     */
    @Override
    public int dev_setCameraRotationMode(int num, int num1, int num2) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_setCameraRotationMode(num, num1, num2);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Two ints are forwarded, and the result code is the service's.
     */
    @Override
    public int dev_setCameraVideoRotation(int num, int num1) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_setCameraVideoRotation(num, num1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The LED is named by a string, the same kind of argument dev_getLedState takes; an unknown
     * name is not rejected locally.
     */
    @Override
    public int dev_setLedLighted(String number, boolean num) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_setLedLighted(number, num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Unlike dev_getUsbPower it takes a third, boolean argument; the two ints are the same kind
     * that getter receives.
     */
    @Override
    public int dev_setUsbPower(int num1, int num2, boolean num3) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_setUsbPower(num1, num2, num3);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Both booleans after the number string must be given explicitly; no default is applied here.
     */
    @Override
    public int dev_unmountExternalStorage(String number, boolean num1, boolean num2) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_unmountExternalStorage(number, num1, num2);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The byte array is marshalled into the Binder transaction, so a very large array can exceed
     * the transaction buffer; the resulting TransactionTooLargeException is a RemoteException, so
     * it is logged and RET_API_ERR_EXCEPTION is returned.
     */
    @Override
    public int dev_writeI2c(int num1, int num2, byte[] data) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_writeI2c(num1, num2, data);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The catch variable is named e1 because the parameter list already uses e; the five ints and
     * the data array are forwarded unchanged.
     */
    @Override
    public int dev_writeMipsPartition(int a, int b, int c, int d, int e, byte[] data) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_writeMipsPartition(a, b, c, d, e, data);
        } catch (RemoteException e1) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e1.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Write counterpart of dev_readPrivatePartition with the same system-uid gate, but a
     * non-system caller gets RET_API_ERR_NG instead of RET_API_ERR_EXCEPTION, so here the return
     * code does separate a refused call from a missing service.
     */
    @Override
    public int dev_writePrivatePartition(int a, int b, int c, int d, int e, byte[] data) {
		if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;

		if(!isSystemApp) {
			DEBUG(MethodUtil.DEBUG_LEVEL2,"Prohibited use method (dev_writePrivatePartition) , only support system app!");
			// No remote write is attempted on this path; the refusal happens entirely in this
			// process.
			return ErrorCode.RET_API_ERR_NG;
		}

		try {
			return mService.dev_writePrivatePartition(a, b, c, d, e, data);
		} catch (RemoteException e1) {
			DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e1.toString());
		}
		return ErrorCode.RET_API_ERR_EXCEPTION;
    
    }

    /**
     * No uid gate, unlike dev_writePrivatePartition; the catch variable is e2 because e is taken
     * by a parameter.
     */
    @Override
    public int dev_writePublicPartition(int a, int b, int c, int d, int e, byte[] data) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_writePublicPartition(a, b, c, d, e, data);
        } catch (RemoteException e2) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e2.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * The SPI write takes only the bytes, so which device receives them is not chosen by this
     * call.
     */
    @Override
    public int dev_writeSpi(byte[] message) {
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.dev_writeSpi(message);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

/*****************************************************************************
 *                              display apis
 *****************************************************************************/

    @Override
    public int disp_addAppLauncherHideList(String app) {
        // Adds one app string per call; duplicates are not filtered here, so repeated adds all
        // reach the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_addAppLauncherHideList(app);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_delAppLauncherHideList(String app) {
        // Removing an entry that is not present is not detected locally; any such result comes
        // only from the service's return code.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_delAppLauncherHideList(app);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public List<String> disp_getAppLauncherHideList() {
        // Returns the service's list or null; null also covers a failed call, so callers cannot
        // tell an unavailable service from a null list.
        if(!getService())
			return null;
        try {
            return mService.disp_getAppLauncherHideList();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String disp_getBootAnimation() {
        // Returns an empty string instead of null when the service is missing or the call throws,
        // unlike most String getters in this class; callers can use String methods without a null
        // check but cannot tell that failure from an empty value sent by the service.
        if(!getService())
			return "";
        try {
            return mService.disp_getBootAnimation();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return "";
    }

    @Override
    public String disp_getBootLogo() {
        // Uses the same empty-string fallback as disp_getBootAnimation rather than null.
        if(!getService())
			return "";
        try {
            return mService.disp_getBootLogo();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return "";
    }

    @Override
    public String disp_getDispParams() {
        // This String getter falls back to null, not an empty string, so it needs a null check
        // that the two boot getters above do not.
        if(!getService())
			return null;
        try {
            return mService.disp_getDispParams();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int disp_getDisplayDensity() {
        // Returns the density as an int; RET_API_ERR_EXCEPTION shares the int range with real
        // values.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getDisplayDensity();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int[] disp_getDisplayOverScan(int num) {
        // The int argument is forwarded; the array comes back from the service or null, so check
        // it before reading elements.
        if(!getService())
			return null;
        try {
            return mService.disp_getDisplayOverScan(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int disp_getDisplayRotation(int num) {
        // The int argument is forwarded and the rotation comes back in whatever encoding the
        // service uses.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getDisplayRotation(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getGestureBar() {
        // Returns an int even though disp_setGestureBar takes a boolean, so callers should compare
        // against the service's values, not treat any nonzero result as true.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getGestureBar();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getHdmiInAudio() {
        // Returns an int, while the setter of the same name takes a boolean; the error code is the
        // only value produced locally.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getHdmiInAudio();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getHdmiInStatus() {
        // A status query with no arguments; the value is read from the service on each call.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getHdmiInStatus();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getHdmiOutStatus() {
        // Returns an int, while disp_setHdmiOutStatus takes a boolean; nothing is cached between
        // the two.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getHdmiOutStatus();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getLcdBackLight(int num) {
        // The int argument is forwarded and the backlight value returned as the service reports
        // it.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getLcdBackLight(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getLcdBackLightEnable(int num) {
        // Takes the same kind of int as disp_getLcdBackLight and returns an int enable state.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getLcdBackLightEnable(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getLcdBackLightMaxMin(int type, String num) {
        // Takes an int type and a String; both are forwarded without checks, and one int comes
        // back.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getLcdBackLightMaxMin(type, num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getLcdPwmFrequency(int num) {
        // The int argument is forwarded; the frequency is returned in the service's units.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getLcdPwmFrequency(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getMediaMode() {
        // Argument-free int getter whose setter, disp_setMediaMode, takes a boolean.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getMediaMode();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getNavigationBar() {
        // Returns an int, while disp_setNavigationBar takes a boolean; each call asks the service
        // again.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getNavigationBar();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getScreenHeight(int num) {
        // The int argument selects what the service measures; the height comes back as an int, or
        // the error code.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getScreenHeight(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getScreenModel() {
        // Argument-free; the model comes back as an int, not a string.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getScreenModel();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getScreenShot(String name) {
        // The name string is passed to the service and an int code comes back; nothing is written
        // by this process.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getScreenShot(name);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public Bitmap disp_getScreenShotBitmap() {
        // Returns the Bitmap unparcelled from the reply, or null; a full screen image can be
        // large, and a reply over the Binder transaction limit surfaces here as a RemoteException
        // that becomes null.
        if(!getService())
			return null;
        try {
            return mService.disp_getScreenShotBitmap();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int disp_getScreenWidth(int num) {
        // Takes the same kind of int argument as disp_getScreenHeight.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getScreenWidth(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getStatusBar() {
        // Argument-free int getter; disp_setStatusBar is its boolean setter.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getStatusBar();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getStatusBarDrag() {
        // Argument-free int getter; disp_setStatusBarDrag is its boolean setter.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getStatusBarDrag();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_getSystemUIMode() {
        // Argument-free int getter; disp_setSystemUIMode is its boolean setter.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_getSystemUIMode();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setBootAnimation(String name) {
        // The name string goes to the service unchanged; whether it must be a path is the
        // service's rule.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setBootAnimation(name);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setBootLogo(String num) {
        // Despite the parameter name, the argument is a String and is forwarded as it is.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setBootLogo(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setDispParams(String message) {
        // Sends the string as a whole; disp_getDispParams returns a string from the same service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setDispParams(message);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setDisplayDensity(int num) {
        // The density int is forwarded with no range check.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setDisplayDensity(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setDisplayOverScan(int num, String number, int num1) {
        // Takes an int, a String and another int, in that order, all forwarded unchanged.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setDisplayOverScan(num, number, num1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setDisplayRotation(int num, int num1) {
        // Two ints are forwarded; the first is the same kind of argument disp_getDisplayRotation
        // takes.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setDisplayRotation(num, num1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setGestureBar(boolean enable) {
        // Boolean setter whose getter returns an int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setGestureBar(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setHdmiInAudio(boolean enable) {
        // Boolean setter; the result code comes from the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setHdmiInAudio(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setHdmiOutStatus(boolean enable) {
        // Boolean setter; disp_getHdmiOutStatus reads an int from the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setHdmiOutStatus(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setHdminInNoSignalBitmap(String name) {
        // The name string is forwarded unchanged; no file is opened or checked in this process.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setHdminInNoSignalBitmap(name);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setLcdBackLight(int num, int num1, int num2, boolean enable) {
        // Three ints then a boolean, all positional and unchecked.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setLcdBackLight(num, num1, num2, enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setLcdBackLightEnable(int num, boolean enable) {
        // Sends an int and a boolean; disp_getLcdBackLightEnable takes the same int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setLcdBackLightEnable(num, enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setMediaMode(boolean enable) {
        // Boolean setter for the mode read by disp_getMediaMode.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setMediaMode(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setNavigationBar(boolean enable) {
        // Boolean setter; no local flag is kept.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setNavigationBar(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setStatusBar(boolean enable) {
        // Boolean setter; the bar's state lives only in the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setStatusBar(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setStatusBarDrag(boolean enable) {
        // Boolean setter paired with disp_getStatusBarDrag.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setStatusBarDrag(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int disp_setSystemUIMode(boolean enable) {
        // Boolean setter; the return value is the service's code, or the local error code.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.disp_setSystemUIMode(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

/*****************************************************************************
 *                              info apis
 *****************************************************************************/

    @Override
    public String info_getAndroidVersion() {
        // String getters in this section fall back to null locally, so each result needs a null
        // check before use.
        if(!getService())
			return null;
        try {
            return mService.info_getAndroidVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getApiVersion() {
        // The version text comes from the service, not from this client library.
        if(!getService())
			return null;
        try {
            return mService.info_getApiVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getAppUsedMemory(int pid) {
        // The pid is forwarded unchecked and the memory value comes back as a String, so callers
        // parse it themselves.
        if(!getService())
			return null;
        try {
            return mService.info_getAppUsedMemory(pid);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getAvailMemory() {
        // Memory is returned as a String, not a number; any unit is part of the service's text.
        if(!getService())
			return null;
        try {
            return mService.info_getAvailMemory();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getAvailStorage() {
        // Storage is returned as a String, with null on failure.
        if(!getService())
			return null;
        try {
            return mService.info_getAvailStorage();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getBoardType() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getBoardType();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getCpuFrequency() {
        // The frequency comes back as a String; no numeric conversion happens here.
        if(!getService())
			return null;
        try {
            return mService.info_getCpuFrequency();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getCpuTemperature() {
        // Returns a String, whereas info_getDeviceTemperature returns a float.
        if(!getService())
			return null;
        try {
            return mService.info_getCpuTemperature();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getCpuUsage() {
        // Usage is returned as text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getCpuUsage();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public float info_getDeviceTemperature() {
        // The return type is float, so on failure the int RET_API_ERR_EXCEPTION is widened to
        // float; callers must compare against that code as a float rather than read it as a
        // temperature.
        int ret = ErrorCode.RET_API_ERR_EXCEPTION;
        // Uses a positive check instead of the early return seen elsewhere; the successful path
        // returns from inside the try, and reaching the end means either no service or a
        // RemoteException.
        if(getService()) {
            try {
                return mService.info_getDeviceTemperature();
            } catch (RemoteException e) {
                DEBUG(MethodUtil.DEBUG_LEVEL3, "RemoteException:" + e.toString());
                ret = ErrorCode.RET_API_ERR_EXCEPTION;
            }
        }
        return ret;
    }

    @Override
    public int info_getFaceDetectSupport() {
        // Returns an int answer from the service rather than a boolean.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.info_getFaceDetectSupport();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String info_getFactoryCompany() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getFactoryCompany();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getHardwareVersion() {
        // Returns the service's text, or null; no version parsing happens here.
        if(!getService())
			return null;
        try {
            return mService.info_getHardwareVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getKernelVersion() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getKernelVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getMCUVersion() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getMCUVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getModel() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getModel();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getNPUVersion() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getNPUVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getSecurityVersion() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getSecurityVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getSerialNumber() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getSerialNumber();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getSoftwareVersion() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getSoftwareVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getTotalMemory() {
        // Total memory as a String, the same form as info_getAvailMemory.
        if(!getService())
			return null;
        try {
            return mService.info_getTotalMemory();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getTotalStorage() {
        // Total storage as a String, the same form as info_getAvailStorage.
        if(!getService())
			return null;
        try {
            return mService.info_getTotalStorage();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String info_getWebViewVersion() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.info_getWebViewVersion();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

/*****************************************************************************
 *                              net apis
 *****************************************************************************/

    @Override
    public String net_getCurrentNetType() {
        // The network type is returned as text, or null; this class reads no connectivity state of
        // its own.
        if(!getService())
			return null;
        try {
            return mService.net_getCurrentNetType();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String net_getIccidNumber() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.net_getIccidNumber();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String net_getImeiNumber() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.net_getImeiNumber();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String net_getImsiNumber() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.net_getImsiNumber();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String net_getMacAddress(String iface) {
        // The interface name string is forwarded unchanged; null is the local failure value.
        if(!getService())
			return null;
        try {
            return mService.net_getMacAddress(iface);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int net_getNetWork(String name) {
        // Takes a name string and returns an int from the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_getNetWork(name);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public NetworkInfoData net_getNetWorkInf(String num) {
        // Returns the NetworkInfoData object received from the service, or null.
        if(!getService())
			return null;
        try {
            return mService.net_getNetWorkInf(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int net_getNetWorkModel(String number) {
        // The number string is forwarded and an int comes back; net_setNetWorkModel takes the same
        // kind of string first.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_getNetWorkModel(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_getNetworkMultiEnable() {
        // Argument-free int getter matching the boolean setter net_setNetworkMultiEnable.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_getNetworkMultiEnable();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String[] net_getNetworkPriority() {
        // Returns a String array or null; the order of entries is whatever the service sends.
        if(!getService())
			return null;
        try {
            return mService.net_getNetworkPriority();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public List<String> net_getNetworkProtectConfig() {
        // List or null; no local copy of the configuration is kept.
        if(!getService())
			return null;
        try {
            return mService.net_getNetworkProtectConfig();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int net_getNetworkProtectEnable() {
        // Argument-free int getter; the protection state lives only in the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_getNetworkProtectEnable();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_getWifiAp() {
        // Returns an int, while net_setWifiAp takes a boolean.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_getWifiAp();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_getWifiRssi(int num) {
        // The int argument is forwarded and the RSSI comes back as an int, sharing its range with
        // the error code.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_getWifiRssi(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_setNetWork(String number, boolean enable) {
        // A number string and a boolean, forwarded unchanged.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_setNetWork(number, enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_setNetWorkModel(String number, int num, String ad1, String ad2, String ad3, String ad4, String ad5) {
        // Seven arguments are forwarded positionally; the five Strings share a type, so the
        // compiler cannot catch them being passed in the wrong order.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_setNetWorkModel(number, num, ad1, ad2, ad3, ad4, ad5);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_setNetworkMultiEnable(boolean enable) {
        // Boolean setter read back through net_getNetworkMultiEnable.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_setNetworkMultiEnable(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_setNetworkPriority(String[] range) {
        // The String array is sent whole; a null array is marshalled as null rather than rejected
        // here.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_setNetworkPriority(range);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_setNetworkProtect(boolean enable, int num, long at, String ad1, String ad2, String ad3, boolean substitu) {
        // The long sits between an int and three Strings; as with the other multi-String calls,
        // ordering mistakes are not detected.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_setNetworkProtect(enable, num, at, ad1, ad2, ad3, substitu);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_setWifiAp(boolean en) {
        // Boolean setter whose state net_getWifiAp reads back as an int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_setWifiAp(en);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int net_setWifiConnect(String name, String pw, int sec, int security,  NetworkInfoData key) {
        // Passes the name and password strings, two ints and a NetworkInfoData object in order;
        // none is checked here.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.net_setWifiConnect(name, pw, sec, security, key);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

/*****************************************************************************
 *                              sys apis
 *****************************************************************************/

    @Override
    public int sys_addAutoInstallAppList(String name,String name1) {
        // Two strings are forwarded unchanged; duplicates are not filtered locally.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_addAutoInstallAppList(name,name1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_addBlackWhiteList(String app, int num1,int num2) {
        // The app string and two ints are forwarded; sys_delBlackWhiteList takes the same three
        // kinds of argument.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_addBlackWhiteList(app, num1, num2);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public void sys_backupApplication(String num1, BackUpCallback observer) {
        // Result delivery happens through the BackUpCallback binder; with no service the method
        // just returns, and the callback hears nothing from this call.
        if(!getService())
			return;
        try {
            mService.sys_backupApplication(num1, observer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }

    @Override
    public void sys_copyFile(String num, String num1, CopyCallback observer) {
        // Both strings and the CopyCallback are handed to the service; progress and completion, if
        // any, arrive through the callback, not through a return value.
        if(!getService())
			return;
        try {
            mService.sys_copyFile(num, num1, observer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }



    @Override
    public int sys_delAutoInstallAppList(String name,String type) {
        // Two strings are forwarded; removal results come only from the service's code.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_delAutoInstallAppList(name,type);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_delBlackWhiteList(String app, int type, int colour) {
        // The app string, type and colour ints must match the kind of values used when adding; no
        // local list is consulted.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_delBlackWhiteList(app, type, colour);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public void sys_doSilentInstallApp(String num, InstallCallback observer) {
        // The install result reaches the caller only through InstallCallback; the method itself
        // returns nothing, even when the service is unavailable.
        if(!getService())
			return;
        try {
            mService.sys_doSilentInstallApp(num, observer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }

    @Override
    public void sys_doSilentUninstallApp(String name, DeleteCallback num) {
        // The DeleteCallback is passed on to the service; on a missing service nothing is sent and
        // no result arrives.
        if(!getService())
			return;
        try {
            mService.sys_doSilentUninstallApp(name, num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }

    @Override
    public int sys_doUpdatePackage(int num, String list) {
        // The int and the string are forwarded; the string is not checked to be a path.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_doUpdatePackage(num, list);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getAdbDebug(int num) {
        // The int argument is forwarded and an int state returned.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getAdbDebug(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getAirPlane() {
        // Argument-free int getter paired with sys_setAirPlane.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getAirPlane();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getApiDebugLevel() {
        // Reads the level held by the service; DEBUG in this class does not consult it before
        // sending.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getApiDebugLevel();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getAudioInput() {
        // Argument-free int getter paired with sys_setAudioInput.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getAudioInput();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getAudioOutput() {
        // Argument-free int getter paired with sys_setAudioOutput.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getAudioOutput();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public List<String> sys_getAutoInstallAppList() {
        // List or null; the service builds the list on each call.
        if(!getService())
			return null;
        try {
            return mService.sys_getAutoInstallAppList();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getAutoInstallEnable() {
        // Argument-free int getter paired with sys_setAutoInstallEnable.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getAutoInstallEnable();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String sys_getAutoPowerOnOff(int num) {
        // The int is forwarded and the schedule returned as a String, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getAutoPowerOnOff(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getAutoPowerOnOffEnable() {
        // Argument-free int getter for the state set through sys_setAutoPowerOnOff.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getAutoPowerOnOffEnable();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int[] sys_getAutoPowerOnOffRepeat() {
        // Array or null; callers should check the length before indexing.
        if(!getService())
			return null;
        try {
            return mService.sys_getAutoPowerOnOffRepeat();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public List<String> sys_getBlackWhiteList(int type,int colour) {
        // The type and colour ints select the list in the service; null on failure.
        if(!getService())
			return null;
        try {
            return mService.sys_getBlackWhiteList(type, colour);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getBluetooth() {
        // Argument-free int getter paired with sys_setBluetooth.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getBluetooth();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Only two command values are open to all callers; any other cmd from a non-system app is
     * refused with RET_API_ERR_NG and a level 2 message, without reaching the service. Example:
     * cmd 0x13 (19) from an ordinary app is forwarded, while cmd 0x12 (18) returns RET_API_ERR_NG
     * at once.
     */
    @Override
    public int sys_getControl(int cmd) {
        if(!getService())
            return ErrorCode.RET_API_ERR_EXCEPTION;

        // only commands 0x05 and 0x13 are open to non-system apps
        if(cmd != 0x05 && cmd != 0x13 && !isSystemApp) {
			// The refusal is still reported through DEBUG, which uses the service that was
			// confirmed available just above.
			DEBUG(MethodUtil.DEBUG_LEVEL2, "Prohibited use method (sys_getControl) , only support system app!");
			return ErrorCode.RET_API_ERR_NG;
        }
        
        try {
            return mService.sys_getControl(cmd);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String sys_getDaemonsActivity() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getDaemonsActivity();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String sys_getDefInputMethod() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getDefInputMethod();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String[] sys_getDefInputMethodList() {
        // Array or null; the entries are whatever the service sends.
        if(!getService())
			return null;
        try {
            return mService.sys_getDefInputMethodList();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String sys_getDefaultLauncher() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getDefaultLauncher();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getDeveloperOptions() {
        // Argument-free int getter paired with sys_setDeveloperOptions.
        if(!getService())
            return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getDeveloperOptions();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String sys_getErrorDescription(int errorNo) {
        // The error number is forwarded and its text returned; codes produced by this class, such
        // as RET_API_ERR_EXCEPTION, can be passed here too.
        if(!getService())
			return null;
        try {
            return mService.sys_getErrorDescription(errorNo);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getExGpioDirection(int num) {
        // The int is forwarded and the direction comes back as an int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getExGpioDirection(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getExGpioValue(int num) {
        // The int is forwarded and the value comes back as an int, sharing its range with the
        // error code.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getExGpioValue(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getFloatBall() {
        // Argument-free int getter paired with sys_setFloatBall.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getFloatBall();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getGpioDirection(int num) {
        // Same shape as sys_getExGpioDirection but a separate remote method.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getGpioDirection(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getGpioValue(int num) {
        // Same shape as sys_getExGpioValue but a separate remote method.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getGpioValue(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getHwStack() {
        // Argument-free int getter paired with sys_setHwStack.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getHwStack();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getInVolume(int num) {
        // The int is forwarded and an int returned; sys_setInVolume takes the same int plus a
        // boolean.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getInVolume(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getKeyReport() {
        // Argument-free int getter paired with sys_setKeyReport.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getKeyReport();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getLocation() {
        // Argument-free int getter; sys_setLocation takes an int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getLocation();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String sys_getNationallanguage() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getNationallanguage();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getNetworkTimeSync() {
        // Argument-free int getter paired with sys_setNetworkTimeSync.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getNetworkTimeSync();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String sys_getNtpServer() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getNtpServer();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getOTGMode() {
        // Argument-free int getter paired with sys_setOTGMode.
        if(!getService())
            return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getOTGMode();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getOutVolume(int num) {
        // The int is forwarded and an int returned; sys_setOutVolume takes it plus a second int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getOutVolume(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getPointerLoction() {
        // Argument-free int getter paired with sys_setPointerLoction.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getPointerLoction();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getProcessAnrLog(String processName) {
        // The process name is forwarded and an int code returned; no log text comes back through
        // this call.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getProcessAnrLog(processName);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public void sys_getProcessLogcat(LogCallback observer) {
        // Log output is delivered through the LogCallback binder; the method returns nothing, and
        // with no service the callback is never passed on.
        if(!getService())
			return;
        try {
            mService.sys_getProcessLogcat(observer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }

    @Override
    public int sys_getSoftKeyboard() {
        // Argument-free int getter paired with sys_setSoftKeyboard.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getSoftKeyboard();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String sys_getSystemBootApp() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getSystemBootApp();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public float sys_getSystemFontSize() {
        // Like info_getDeviceTemperature, the error code is widened to float, so a font size and
        // the failure code share one float return value.
        int ret = ErrorCode.RET_API_ERR_EXCEPTION;
        if(getService()) {
            try {
                return mService.sys_getSystemFontSize();
            } catch (RemoteException e) {
                DEBUG(MethodUtil.DEBUG_LEVEL3, "RemoteException:" + e.toString());
                ret = ErrorCode.RET_API_ERR_EXCEPTION;
            }
        }
        return ret;
    }

    @Override
    public int sys_getSystemLog() {
        // Argument-free int getter; sys_setSystemLog takes the matching settings.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getSystemLog();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public String sys_getTimeFormat() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getTimeFormat();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public String sys_getTimeZone() {
        // Returns the service's text, or null.
        if(!getService())
			return null;
        try {
            return mService.sys_getTimeZone();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return null;
    }

    @Override
    public int sys_getTouchReport() {
        // Argument-free int getter paired with sys_setTouchReport.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getTouchReport();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getUpdateExState() {
        // Argument-free int getter paired with sys_setUpdateExState.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getUpdateExState();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getVolume() {
        // Argument-free int getter; sys_setVolume takes the matching int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getVolume();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getVolumeMaxMin(String num) {
        // Takes a String and returns one int from the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getVolumeMaxMin(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getVolumeMute() {
        // Argument-free int getter paired with sys_setVolumeMute.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getVolumeMute();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getWatchDog() {
        // Argument-free int getter paired with sys_setWatchDog.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getWatchDog();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_getWatchDogShutDownTime() {
        // Argument-free int getter for a time held by the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_getWatchDogShutDownTime();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_rebootRecovery() {
        // This class takes no local step before or after the request; any reboot is carried out by
        // the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_rebootRecovery();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public void sys_recoveryApplication(String path, RecoveryCallback observer) {
        // The path and RecoveryCallback are handed over; results come only through the callback.
        if(!getService())
			return;
        try {
            mService.sys_recoveryApplication(path, observer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
    }

    @Override
    public int sys_setAdbDebug(int num, boolean enable) {
        // The int and boolean are forwarded; sys_getAdbDebug takes the same int.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setAdbDebug(num, enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setAirPlane(boolean enable) {
        // Boolean setter; the state is read back through sys_getAirPlane.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setAirPlane(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setApiDebugLevel(int level) {
        // Changes the level held by the service; DEBUG in this class still sends each message
        // whatever the level.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setApiDebugLevel(level);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setAudioInput(int num) {
        // The int is forwarded without range checks.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setAudioInput(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setAudioOutput(int num) {
        // The int is forwarded without range checks.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setAudioOutput(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setAutoInstallEnable(boolean enable) {
        // Boolean setter; the list itself is managed through the add and delete calls.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setAutoInstallEnable(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setAutoPowerOnOff(boolean enable, int[] data, int hour, int minute, int second, int repeat) {
        // The array and the four ints are forwarded positionally; a null array is passed through
        // rather than replaced.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setAutoPowerOnOff(enable, data, hour, minute, second, repeat);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setBluetooth(boolean enable) {
        // Boolean setter; state is read back through sys_getBluetooth.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setBluetooth(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    /**
     * Uses the same command gate as sys_getControl: commands 0x05 and 0x13 pass for any caller,
     * and others need isSystemApp. Example: an ordinary app calling with cmd 0x05 and enable true
     * reaches the service, while cmd 0x06 returns RET_API_ERR_NG without any remote call.
     */
    @Override
    public int sys_setControl(int cmd, boolean enable) {
        if(!getService())
            return ErrorCode.RET_API_ERR_EXCEPTION;

        // only commands 0x05 and 0x13 are open to non-system apps
        if(cmd != 0x05 && cmd != 0x13 && !isSystemApp) {
			DEBUG(MethodUtil.DEBUG_LEVEL2, "Prohibited use method (sys_setControl) , only support system app!");
			return ErrorCode.RET_API_ERR_NG;
        }

        try {
            return mService.sys_setControl(cmd, enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setDaemonsActivity(String packageName, long intervalTime, boolean enable) {
        // The package name, the long interval and the boolean are forwarded; the interval's unit
        // is the service's.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setDaemonsActivity(packageName, intervalTime, enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setDefInputMethod(String packageName) {
        // The package name string is forwarded unchanged.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setDefInputMethod(packageName);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setDefaultLauncher(String name) {
        // The name string is forwarded unchanged; sys_getDefaultLauncher returns a string from the
        // same service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setDefaultLauncher(name);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setDeveloperOptions(boolean enable) {
        // Boolean setter; the value is read back through sys_getDeveloperOptions.
        if(!getService())
            return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setDeveloperOptions(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setExGpioDirection(int num, int type, int level) {
        // Three ints in order, unchecked.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setExGpioDirection(num, type, level);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setFloatBall(boolean enable) {
        // Boolean setter; the value is read back through sys_getFloatBall.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setFloatBall(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setGpioDirection(int num, int type, int level) {
        // Same argument shape as sys_setExGpioDirection but a separate remote method.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setGpioDirection(num, type, level);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setHwStack(boolean enable) {
        // Boolean setter; the value is read back through sys_getHwStack.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setHwStack(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setInVolume(int num, boolean enable) {
        // The int and the boolean are forwarded unchanged.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setInVolume(num, enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setKeyReport(boolean enable) {
        // Boolean setter; the value is read back through sys_getKeyReport.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setKeyReport(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setLocation(int num) {
        // Takes an int, while sys_getLocation takes nothing.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setLocation(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setNationallanguage(String name, String num) {
        // Two strings in order; since both are Strings, swapping them compiles without error.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setNationallanguage(name, num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setNetworkTimeSync(boolean enable) {
        // Boolean setter; the value is read back through sys_getNetworkTimeSync.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setNetworkTimeSync(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setNtpServer(String ntpServer) {
        // The server string is forwarded unchanged, with no format check.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setNtpServer(ntpServer);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setOTGMode(int mode) {
        // The mode int is forwarded unchanged.
        if(!getService())
            return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setOTGMode(mode);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setOutVolume(int num, int num1) {
        // Two ints in order, unchecked.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setOutVolume(num, num1);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setPointerLoction(boolean enable) {
        // Boolean setter; the value is read back through sys_getPointerLoction.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setPointerLoction(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setPowerOff() {
        // Only forwards the request; this class performs no local shutdown step.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setPowerOff();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setReboot() {
        // Only forwards the request; compare sys_setRebootByMcu, a separate remote method.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setReboot();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setRebootByMcu() {
        // Argument-free request whose result code comes from the service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setRebootByMcu();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setSoftKeyboard(boolean enable) {
        // Boolean setter; the value is read back through sys_getSoftKeyboard.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setSoftKeyboard(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setSystemBootApp(String packageActivity) {
        // The string is forwarded unchanged; sys_getSystemBootApp returns a string from the same
        // service.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setSystemBootApp(packageActivity);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setSystemFontSize(float num) {
        // The float is forwarded unchanged, while the getter returns a float that may be the
        // widened error code.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setSystemFontSize(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setSystemLog(boolean enable, int[] data, String name, long time, boolean network) {
        // Five arguments of mixed types are forwarded positionally; the array may be null.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setSystemLog(enable, data, name, time, network);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setTime(long time) {
        // The long is forwarded unchanged; its unit and epoch are whatever the service expects.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setTime(time);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setTimeFormat(String number) {
        // Despite the parameter name, the argument is a String and is forwarded as it is.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setTimeFormat(number);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setTimeZone(String num) {
        // The zone string is forwarded with no local validation.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setTimeZone(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setTouchReport(boolean enable) {
        // Boolean setter; the value is read back through sys_getTouchReport.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setTouchReport(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setUpdateExState(boolean state) {
        // Boolean setter; the value is read back through sys_getUpdateExState.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setUpdateExState(state);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setVolume(int num) {
        // The int is forwarded with no range check; sys_getVolumeMaxMin is the service-side source
        // of limits.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setVolume(num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setVolumeMute(boolean enable) {
        // Boolean setter; the value is read back through sys_getVolumeMute.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setVolumeMute(enable);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setWatchDog(boolean enable, int num) {
        // The boolean and int are forwarded; the int's unit is the service's.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setWatchDog(enable, num);
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }

    @Override
    public int sys_setWatchDogFeed() {
        // Argument-free; this class schedules nothing, so any repetition has to come from the
        // caller.
        if(!getService())
			return ErrorCode.RET_API_ERR_EXCEPTION;
        try {
            return mService.sys_setWatchDogFeed();
        } catch (RemoteException e) {
            DEBUG(MethodUtil.DEBUG_LEVEL3,"RemoteException:"+e.toString());
        }
        return ErrorCode.RET_API_ERR_EXCEPTION;
    }


/**
 * Abstract adapter: extending the generated Stub makes a subclass a Binder object that
 * sys_getProcessLogcat can pass to the service, which then calls its methods on a Binder thread
 * here; the subclass must implement the ILogObserver methods.
 */
public static abstract class LogCallback extends ILogObserver.Stub {

}

	/**
	 * Binder callback type taken by sys_recoveryApplication; subclasses implement the
	 * IRecoveryObserver methods.
	 */
	public static abstract class RecoveryCallback extends
			IRecoveryObserver.Stub {

	}
	
	/**
	 * Binder callback type taken by sys_backupApplication; subclasses implement the
	 * IBackUpObserver methods.
	 */
	public static abstract class BackUpCallback extends
	IBackUpObserver.Stub {

	}
	
	/**
	 * Binder callback type taken by custom_readWiegandData; subclasses implement the
	 * IWiegandObserver methods.
	 */
	public static abstract class WiegandCallback extends
	IWiegandObserver.Stub {

	}
	
	/**
	 * Binder callback type taken by dev_receiveUart; subclasses implement the IDataReceiveObserver
	 * methods.
	 */
	public static abstract class DataCallback extends
	IDataReceiveObserver.Stub {

	}
	
	/**
	 * Binder callback type taken by sys_copyFile; subclasses implement the ICopyObserver methods.
	 */
	public static abstract class CopyCallback extends
	ICopyObserver.Stub {

	}
	
	/**
	 * Binder callback type taken by sys_doSilentUninstallApp; subclasses implement the
	 * IAppDeleteObserver methods.
	 */
	public static abstract class DeleteCallback extends
	IAppDeleteObserver.Stub {

	}
	
	/**
	 * Binder callback type taken by sys_doSilentInstallApp; subclasses implement the
	 * IAppInstallObserver methods.
	 */
	public static abstract class InstallCallback extends
	IAppInstallObserver.Stub {

	}
}
