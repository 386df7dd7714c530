/*
 * Declares a device-information service that can be called across processes, together with the
 * Binder code that carries each call. A caller gets an IDeviceInfo from Stub.asInterface. If the
 * service lives in the same process, that is the service object itself; otherwise it is a Proxy
 * wrapped around the IBinder. Each Proxy method writes the interface token and any argument into a
 * pooled Parcel, sends it under a fixed integer code, then reads an exception marker and the
 * result from the reply. Stub.onTransact switches on the same code, checks the token, calls the
 * concrete method and writes the marker and result in that order, so both sides must agree on
 * codes, argument order and encoding. When the receiving side leaves a code unhandled, Proxy falls
 * back to the one process-wide default set through Stub.setDefaultImpl.
 */
package com.sunmi.tmsmaster.aidl.deviceinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.stream.IntStream;

import java.util.HashMap;
import java.util.Map;

import unnamed.Checks;

/**
 * Each method is a request to a service that may run in another process. Methods that declare
 * RemoteException surface transport failures as checked exceptions. Through Proxy, the others can
 * throw the same exceptions unchecked, so a missing throws clause does not mean the call cannot
 * fail.
 */
public interface IDeviceInfo extends IInterface
{
  /**
   * Declared without a throws clause, yet through Proxy it is still a blocking Binder call. A
   * RemoteException from the transport escapes it anyway, rethrown without being wrapped.
   */
  String getAndroidKernelVersion();
  
  String getAndroidOSVersion();
  
  /**
   * The reply carries this as a raw long written with writeLong. Its unit and meaning are set
   * entirely by the implementation, and Default answers 0L.
   */
  long getBatteryFirstUseTime() throws RemoteException;
  
  /**
   * This is the only method that returns a Parcelable. The reply carries a 1 or 0 presence flag
   * ahead of the object, so a null result survives the trip and comes back as null.
   */
  BatteryInfo getBatteryInfo() throws RemoteException;
  
  long getBatteryManufactureDate() throws RemoteException;
  
  int getBatteryMaxCapacity() throws RemoteException;
  
  String getBatteryModelName() throws RemoteException;
  
  String getBatteryPartNumber() throws RemoteException;
  
  String getBatterySerialNo() throws RemoteException;
  
  String getBrand();
  
  /**
   * The string argument is the first value written after the interface token. The int result's
   * meaning comes wholly from the implementation; neither Stub nor Proxy interprets it.
   */
  int getCrpType(String crp) throws RemoteException;
  
  /**
   * crpType is sent as a plain int. Neither side of the Binder call checks its range, so any value
   * reaches the implementation.
   */
  String getCrpVersion(int crpType) throws RemoteException;
  
  String getDeviceBluetoothMacAddress();
  
  String getDevicesFlashID() throws RemoteException;
  
  String getDisplayId() throws RemoteException;
  
  String getEtnMac() throws RemoteException;
  
  String getFirmwareVersion();
  
  /**
   * slotIndex is written with writeInt and read back unchanged by Stub. What an out-of-range index
   * yields is up to the implementation.
   */
  String getFullICCID(int slotIndex) throws RemoteException;
  
  int getGmsFlag();
  
  String getHardwareVersion();
  
  String getICCID() throws RemoteException;
  
  String getICCIDBySlotIndex(int slotIndex) throws RemoteException;
  
  String getIMEI();
  
  String getIMEIBySlotIndex(int slotIndex) throws RemoteException;
  
  String getIMSI();
  
  String getIMSIBySlotIndex(int slotIndex) throws RemoteException;
  
  String getIpAddresses();
  
  /**
   * On the wire this is a count followed by key/value string pairs, with -1 standing for null.
   * Proxy rebuilds it as a new HashMap, so the server's iteration order is not kept.
   */
  Map<String, String> getIpNeighList() throws RemoteException;
  
  String getMac();
  
  String getManufacture();
  
  long getMemoryOccupation();
  
  String getModel();
  
  String getPciHardwareVersion() throws RemoteException;
  
  String getROMVersion();
  
  String getRomVersionCode() throws RemoteException;
  
  String getSDKVersion();
  
  String getSPHS() throws RemoteException;
  
  String getSV() throws RemoteException;
  
  String getSerialNo();
  
  String getSunmiOsVersion();
  
  String getSystemBuildDisplayId();
  
  /**
   * key is sent exactly as given. Since Parcel.writeString accepts null, a null key reaches the
   * implementation as null.
   */
  String getSystemProperty(String key) throws RemoteException;
  
  /**
   * The crp string goes out as the only argument under code 35, and the int answer is passed back
   * unchanged.
   */
  int installCrp(String crp) throws RemoteException;
  
  /**
   * Booleans cross the Binder as an int, 1 for true and 0 for false. Proxy treats any nonzero int
   * as true.
   */
  boolean isFinancialDevice();
  
  boolean isInnerPrinterSupported();
  
  boolean isInnerScannerSupported();
  
  /**
   * This uses the same string-in, int-out encoding as installCrp, under code 34. The two differ
   * only in the code they use and the implementation behind it.
   */
  int verifyCrp(String crp) throws RemoteException;
  
  /**
   * Server-side base class. A service extends it and implements the interface methods, and the
   * Binder runtime delivers each incoming call to onTransact. There the arguments are unpacked and
   * the results packed.
   */
  public static abstract class Stub extends Binder implements IDeviceInfo
  {
    /**
     * Interface token written first into every request and checked by enforceInterface. The same
     * literal is repeated in the constructor, in asInterface, in the Proxy methods and in
     * getInterfaceDescriptor, so every copy must change together.
     */
    private static final String DESCRIPTOR = "com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo";
    
    /**
     * These constants cover codes 1 through 47, each used exactly once. onTransact and Proxy use
     * the integer literals rather than these fields, so editing a constant alone changes nothing
     * on the wire. A new method would take the next free code, 48, in both the switch and its
     * Proxy method.
     */
    static final int TRANSACTION_getAndroidKernelVersion = 8;
    
    static final int TRANSACTION_getAndroidOSVersion = 7;
    
    static final int TRANSACTION_getBatteryFirstUseTime = 28;
    
    /**
     * Code 47 is the highest one in use. BatteryInfo travels under it as a flag followed by a
     * Parcelable body.
     */
    static final int TRANSACTION_getBatteryInfo = 47;
    
    static final int TRANSACTION_getBatteryManufactureDate = 27;
    
    static final int TRANSACTION_getBatteryMaxCapacity = 29;
    
    static final int TRANSACTION_getBatteryModelName = 24;
    
    static final int TRANSACTION_getBatteryPartNumber = 26;
    
    static final int TRANSACTION_getBatterySerialNo = 25;
    
    static final int TRANSACTION_getBrand = 15;
    
    static final int TRANSACTION_getCrpType = 36;
    
    static final int TRANSACTION_getCrpVersion = 37;
    
    static final int TRANSACTION_getDeviceBluetoothMacAddress = 32;
    
    static final int TRANSACTION_getDevicesFlashID = 21;
    
    static final int TRANSACTION_getDisplayId = 41;
    
    static final int TRANSACTION_getEtnMac = 42;
    
    static final int TRANSACTION_getFirmwareVersion = 10;
    
    static final int TRANSACTION_getFullICCID = 20;
    
    static final int TRANSACTION_getGmsFlag = 38;
    
    static final int TRANSACTION_getHardwareVersion = 11;
    
    static final int TRANSACTION_getICCID = 4;
    
    static final int TRANSACTION_getICCIDBySlotIndex = 19;
    
    static final int TRANSACTION_getIMEI = 3;
    
    static final int TRANSACTION_getIMEIBySlotIndex = 18;
    
    static final int TRANSACTION_getIMSI = 2;
    
    static final int TRANSACTION_getIMSIBySlotIndex = 17;
    
    static final int TRANSACTION_getIpAddresses = 31;
    
    /**
     * Code 44 is the one code whose reply has a variable length: a count, then twice that many
     * strings.
     */
    static final int TRANSACTION_getIpNeighList = 44;
    
    static final int TRANSACTION_getMac = 14;
    
    static final int TRANSACTION_getManufacture = 5;
    
    static final int TRANSACTION_getMemoryOccupation = 13;
    
    static final int TRANSACTION_getModel = 6;
    
    static final int TRANSACTION_getPciHardwareVersion = 46;
    
    static final int TRANSACTION_getROMVersion = 9;
    
    static final int TRANSACTION_getRomVersionCode = 43;
    
    static final int TRANSACTION_getSDKVersion = 12;
    
    static final int TRANSACTION_getSPHS = 22;
    
    static final int TRANSACTION_getSV = 23;
    
    static final int TRANSACTION_getSerialNo = 1;
    
    static final int TRANSACTION_getSunmiOsVersion = 30;
    
    static final int TRANSACTION_getSystemBuildDisplayId = 45;
    
    static final int TRANSACTION_getSystemProperty = 16;
    
    static final int TRANSACTION_installCrp = 35;
    
    static final int TRANSACTION_isFinancialDevice = 33;
    
    static final int TRANSACTION_isInnerPrinterSupported = 40;
    
    static final int TRANSACTION_isInnerScannerSupported = 39;
    
    static final int TRANSACTION_verifyCrp = 34;
    
    /**
     * Registers this object as the local implementation for the descriptor. That is what lets
     * queryLocalInterface in asInterface find it and skip Parcel marshalling for callers in the
     * same process.
     */
    public Stub() {
      attachInterface(this, "com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
    }
    
    /**
     * A null binder gives null. When the binder is a Stub in this process, queryLocalInterface
     * returns it and calls go straight to the implementation, with no Parcel and no onTransact.
     * Otherwise a new Proxy is built for every call to asInterface. The instanceof test rejects an
     * object registered under the same descriptor that does not implement IDeviceInfo.
     */
    public static IDeviceInfo asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
      return (iInterface != null && iInterface instanceof IDeviceInfo) ? (IDeviceInfo)iInterface : new Proxy(binder);
    }
    
    /**
     * Reads the fallback slot kept on Proxy. It stays null until setDefaultImpl succeeds.
     */
    public static IDeviceInfo getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Only the first non-null implementation is accepted for the whole process. A null argument
     * returns false and leaves the slot empty, so a later call can still succeed. Once the slot is
     * filled, each further call goes to Checks.report and returns false without replacing the
     * stored implementation.
     */
    public static boolean setDefaultImpl(IDeviceInfo impl) {
      if (Proxy.sDefaultImpl == null) {
        if (impl != null) {
          Proxy.sDefaultImpl = impl;
          return true;
        } 
        return false;
      } 
      Checks.report("setDefaultImpl() called twice");
      return false;
    }
    
    /**
     * The Stub is itself the Binder, so the object handed to other processes is this one.
     */
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    /**
     * Each handled case runs the same steps: enforce the token, read arguments in the order Proxy
     * wrote them, call the implementation, writeNoException, write the result, return true. An
     * exception from the implementation leaves writeNoException unwritten. Unknown codes go to
     * Binder.onTransact, which returns false for codes it does not recognise, and that false is
     * what sends Proxy to the default implementation.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // 1598968902 is the interface transaction: answer with the descriptor
      if (code != 1598968902) {
        // Scratch holders shared by all the cases. Each case assigns its holder before reading it,
        // so nothing carries over from one call to the next.
        String text;
        int number;
        long longValue;
        // The case labels use bare literals, not the TRANSACTION constants, so these numbers and
        // the ones passed to transact in Proxy must be kept equal by hand.
        switch (code) {
          default:
            return super.onTransact(code, data, reply, flags);
          // A 1 flag is followed by the object's own data from writeToParcel; null is sent as a
          // lone 0. The flag argument 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. Proxy reads
          // the presence flag before deciding whether to call BatteryInfo.CREATOR.
          case 47:
            data.enforceInterface(DESCRIPTOR);
            BatteryInfo batteryInfo = getBatteryInfo();
            reply.writeNoException();
            if (batteryInfo != null) {
              reply.writeInt(1);
              batteryInfo.writeToParcel(reply, 1);
            } else {
              reply.writeInt(0);
            } 
            return true;
          case 46:
            data.enforceInterface(DESCRIPTOR);
            text = getPciHardwareVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 45:
            data.enforceInterface(DESCRIPTOR);
            text = getSystemBuildDisplayId();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          // Writes the size, then key and value for each entry in the map's own iteration order; a
          // null map becomes -1. For example, a map {a=b, c=d} is written as 2, a, b, c, d.
          // Proxy.getIpNeighList reads this same layout back.
          case 44:
            data.enforceInterface(DESCRIPTOR);
            Map<String, String> map = getIpNeighList();
            reply.writeNoException();
            if (map == null) {
              reply.writeInt(-1);
            } else {
              reply.writeInt(map.size());
              // reply can be used inside the lambda because the parameter is never reassigned.
              // Each entry writes exactly two strings, which keeps the count written above equal
              // to the pairs that follow.
              map.forEach((key, value) -> {
                reply.writeString(key);
                reply.writeString(value);
              });
            } 
            return true;
          case 43:
            data.enforceInterface(DESCRIPTOR);
            text = getRomVersionCode();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 42:
            data.enforceInterface(DESCRIPTOR);
            text = getEtnMac();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 41:
            data.enforceInterface(DESCRIPTOR);
            text = getDisplayId();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          // The boolean is turned into 1 or 0 before writeNoException, so the result is computed
          // before anything is written to the reply.
          case 40:
            data.enforceInterface(DESCRIPTOR);
            number = isInnerPrinterSupported() ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          case 39:
            data.enforceInterface(DESCRIPTOR);
            number = isInnerScannerSupported() ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          case 38:
            data.enforceInterface(DESCRIPTOR);
            number = getGmsFlag();
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          // The single int argument is read right after the token check, matching the writeInt in
          // Proxy.getCrpVersion. Reading before enforceInterface would misalign the whole request.
          case 37:
            data.enforceInterface(DESCRIPTOR);
            text = getCrpVersion(data.readInt());
            reply.writeNoException();
            reply.writeString(text);
            return true;
          // Reads the string argument, which may be null, and writes the int answer. Cases 35 and
          // 34 use the same layout.
          case 36:
            data.enforceInterface(DESCRIPTOR);
            number = getCrpType(data.readString());
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          case 35:
            data.enforceInterface(DESCRIPTOR);
            number = installCrp(data.readString());
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          case 34:
            data.enforceInterface(DESCRIPTOR);
            number = verifyCrp(data.readString());
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          case 33:
            data.enforceInterface(DESCRIPTOR);
            number = isFinancialDevice() ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          case 32:
            data.enforceInterface(DESCRIPTOR);
            text = getDeviceBluetoothMacAddress();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 31:
            data.enforceInterface(DESCRIPTOR);
            text = getIpAddresses();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 30:
            data.enforceInterface(DESCRIPTOR);
            text = getSunmiOsVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 29:
            data.enforceInterface(DESCRIPTOR);
            number = getBatteryMaxCapacity();
            reply.writeNoException();
            reply.writeInt(number);
            return true;
          // Long results use writeLong, so the full 64-bit value is kept. Codes 27 and 13 follow
          // the same pattern.
          case 28:
            data.enforceInterface(DESCRIPTOR);
            longValue = getBatteryFirstUseTime();
            reply.writeNoException();
            reply.writeLong(longValue);
            return true;
          case 27:
            data.enforceInterface(DESCRIPTOR);
            longValue = getBatteryManufactureDate();
            reply.writeNoException();
            reply.writeLong(longValue);
            return true;
          case 26:
            data.enforceInterface(DESCRIPTOR);
            text = getBatteryPartNumber();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 25:
            data.enforceInterface(DESCRIPTOR);
            text = getBatterySerialNo();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 24:
            data.enforceInterface(DESCRIPTOR);
            text = getBatteryModelName();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 23:
            data.enforceInterface(DESCRIPTOR);
            text = getSV();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 22:
            data.enforceInterface(DESCRIPTOR);
            text = getSPHS();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 21:
            data.enforceInterface(DESCRIPTOR);
            text = getDevicesFlashID();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          // Codes 20, 19, 18 and 17 each read one int slot argument before calling the
          // implementation, and each answers with a string.
          case 20:
            data.enforceInterface(DESCRIPTOR);
            text = getFullICCID(data.readInt());
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 19:
            data.enforceInterface(DESCRIPTOR);
            text = getICCIDBySlotIndex(data.readInt());
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 18:
            data.enforceInterface(DESCRIPTOR);
            text = getIMEIBySlotIndex(data.readInt());
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 17:
            data.enforceInterface(DESCRIPTOR);
            text = getIMSIBySlotIndex(data.readInt());
            reply.writeNoException();
            reply.writeString(text);
            return true;
          // The property key is read exactly as Proxy wrote it, null included, and passed on to
          // the implementation unchanged.
          case 16:
            data.enforceInterface(DESCRIPTOR);
            text = getSystemProperty(data.readString());
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 15:
            data.enforceInterface(DESCRIPTOR);
            text = getBrand();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 14:
            data.enforceInterface(DESCRIPTOR);
            text = getMac();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 13:
            data.enforceInterface(DESCRIPTOR);
            longValue = getMemoryOccupation();
            reply.writeNoException();
            reply.writeLong(longValue);
            return true;
          case 12:
            data.enforceInterface(DESCRIPTOR);
            text = getSDKVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 11:
            data.enforceInterface(DESCRIPTOR);
            text = getHardwareVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 10:
            data.enforceInterface(DESCRIPTOR);
            text = getFirmwareVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 9:
            data.enforceInterface(DESCRIPTOR);
            text = getROMVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 8:
            data.enforceInterface(DESCRIPTOR);
            text = getAndroidKernelVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 7:
            data.enforceInterface(DESCRIPTOR);
            text = getAndroidOSVersion();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 6:
            data.enforceInterface(DESCRIPTOR);
            text = getModel();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 5:
            data.enforceInterface(DESCRIPTOR);
            text = getManufacture();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 4:
            data.enforceInterface(DESCRIPTOR);
            text = getICCID();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 3:
            data.enforceInterface(DESCRIPTOR);
            text = getIMEI();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          case 2:
            data.enforceInterface(DESCRIPTOR);
            text = getIMSI();
            reply.writeNoException();
            reply.writeString(text);
            return true;
          // Code 1 is the lowest code in use.
          case 1:
            data.enforceInterface(DESCRIPTOR);
            text = getSerialNo();
            reply.writeNoException();
            reply.writeString(text);
            return true;
        } 
      } 
      // This is reached only for the interface transaction code. The reply holds just the
      // descriptor string, with no exception marker, which lets the platform ask any binder which
      // interface it serves.
      reply.writeString(DESCRIPTOR);
      return true;
    }
    
    static class Proxy implements IDeviceInfo {
      /**
       * Process-wide fallback, read through Stub.getDefaultImpl. Among the code shown, only
       * Stub.setDefaultImpl writes it, though being public it can also be assigned directly.
       */
      public static IDeviceInfo sDefaultImpl;
      
      /**
       * The binder handed to asInterface, kept for the lifetime of this Proxy. Every transact goes
       * through it.
       */
      private IBinder mRemote;
      
      public Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      /**
       * Returns the remote binder, not this Proxy. Feeding it back into asInterface therefore
       * builds an equivalent Proxy rather than wrapping one Proxy inside another.
       */
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      /**
       * Each Proxy call method works this way: take two pooled Parcels, write the token, send the
       * code (here 8) and, if transact returns false while a default implementation is set,
       * delegate to it. Otherwise readException rethrows whatever the service reported, and then
       * the result is read. The outer catch exists only because this method declares no checked
       * exception.
       */
      @Override
      public String getAndroidKernelVersion() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            // transact returns false when the receiving side did not handle the code. With no
            // default implementation set, the method goes on to read the reply as usual.
            if (!this.mRemote.transact(8, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getAndroidKernelVersion(); 
            // readException must come before readString because the service wrote its marker ahead
            // of the result. Skipping it would shift every later read by one value.
            reply.readException();
            return reply.readString();
          } finally {
            // The finally block returns the reply and then the request to the pool, even when
            // delegation or readException leaves early. After recycle neither Parcel may be used,
            // so every result is read inside the try.
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          // rethrow never returns normally. The throw keyword here only lets the compiler see that
          // every path ends.
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Same wrapped pattern under code 7, with no arguments and a string result.
       */
      @Override
      public String getAndroidOSVersion() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(7, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getAndroidOSVersion(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Because this method declares RemoteException, it needs no outer catch, and transport
       * failures reach the caller as checked exceptions. It uses code 28 and reads a long.
       */
      @Override
      public long getBatteryFirstUseTime() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(28, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getBatteryFirstUseTime(); 
          reply.readException();
          return reply.readLong();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Reads the presence flag written by case 47: a nonzero flag means the object follows and
       * BatteryInfo.CREATOR rebuilds it from the same reply, while zero means null. The delegation
       * branch returns whatever the default implementation gives, without reading the reply.
       */
      @Override
      public BatteryInfo getBatteryInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          BatteryInfo batteryInfo;
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(47, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null) {
            batteryInfo = IDeviceInfo.Stub.getDefaultImpl().getBatteryInfo();
            return batteryInfo;
          } 
          reply.readException();
          // Any nonzero flag counts as present, not just the 1 that Stub writes.
          if (reply.readInt() != 0) {
            batteryInfo = BatteryInfo.CREATOR.createFromParcel(reply);
          } else {
            batteryInfo = null;
          } 
          return batteryInfo;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Long result under code 27, read with readLong after the exception marker.
       */
      @Override
      public long getBatteryManufactureDate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(27, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getBatteryManufactureDate(); 
          reply.readException();
          return reply.readLong();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Int result under code 29. Default answers 0 for the same call.
       */
      @Override
      public int getBatteryMaxCapacity() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(29, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getBatteryMaxCapacity(); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * String result under code 24. Codes 26 and 25 below follow the same shape.
       */
      @Override
      public String getBatteryModelName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(24, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getBatteryModelName(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getBatteryPartNumber() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(26, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getBatteryPartNumber(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getBatterySerialNo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(25, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getBatterySerialNo(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 15, since the interface method declares no checked exception.
       */
      @Override
      public String getBrand() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(15, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getBrand(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Writes crp after the token, matching the readString in case 36. If the service leaves code
       * 36 unhandled, the same crp goes to the default implementation instead.
       */
      @Override
      public int getCrpType(String crp) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeString(crp);
          if (!this.mRemote.transact(36, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getCrpType(crp); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * The int argument is written after the token. Stub reads it back with readInt in case 37
       * before calling the implementation.
       */
      @Override
      public String getCrpVersion(int crpType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeInt(crpType);
          if (!this.mRemote.transact(37, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getCrpVersion(crpType); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 32, returning a string.
       */
      @Override
      public String getDeviceBluetoothMacAddress() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(32, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getDeviceBluetoothMacAddress(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Code 21, no arguments, string reply, with RemoteException declared and so left unwrapped.
       */
      @Override
      public String getDevicesFlashID() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(21, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getDevicesFlashID(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Code 41 with a string reply. It follows the same steps as getEtnMac, which uses code 42.
       */
      @Override
      public String getDisplayId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(41, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getDisplayId(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getEtnMac() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(42, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getEtnMac(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 10.
       */
      @Override
      public String getFirmwareVersion() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(10, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getFirmwareVersion(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * slotIndex is written with writeInt before sending code 20. The same index is passed to the
       * default implementation in the fallback branch.
       */
      @Override
      public String getFullICCID(int slotIndex) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeInt(slotIndex);
          if (!this.mRemote.transact(20, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getFullICCID(slotIndex); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 38. The int is returned exactly as the service wrote it.
       */
      @Override
      public int getGmsFlag() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(38, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getGmsFlag(); 
            reply.readException();
            return reply.readInt();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 11.
       */
      @Override
      public String getHardwareVersion() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(11, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getHardwareVersion(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * The variant without a slot uses code 4; the slot-indexed variant below uses code 19.
       */
      @Override
      public String getICCID() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(4, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getICCID(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Writes the slot as an int under code 19 and reads one string back.
       */
      @Override
      public String getICCIDBySlotIndex(int slotIndex) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeInt(slotIndex);
          if (!this.mRemote.transact(19, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getICCIDBySlotIndex(slotIndex); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 3. The slot-indexed variant, code 18, declares RemoteException
       * instead.
       */
      @Override
      public String getIMEI() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(3, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getIMEI(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Int slot argument, code 18, string reply.
       */
      @Override
      public String getIMEIBySlotIndex(int slotIndex) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeInt(slotIndex);
          if (!this.mRemote.transact(18, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getIMEIBySlotIndex(slotIndex); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 2.
       */
      @Override
      public String getIMSI() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(2, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getIMSI(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Int slot argument, code 17, string reply.
       */
      @Override
      public String getIMSIBySlotIndex(int slotIndex) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeInt(slotIndex);
          if (!this.mRemote.transact(17, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getIMSIBySlotIndex(slotIndex); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Not part of IDeviceInfo. It returns the same literal that every request writes as its
       * token.
       */
      public String getInterfaceDescriptor() {
        return "com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo";
      }
      
      /**
       * Wrapped pattern under code 31. The addresses arrive as one string, in whatever format the
       * service chose.
       */
      @Override
      public String getIpAddresses() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(31, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getIpAddresses(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Mirrors case 44: it reads the count, then that many key/value pairs. A reply of 2, a, b,
       * c, d yields {a=b, c=d}. A repeated key keeps its last value, so the map can hold fewer
       * entries than the count says.
       */
      @Override
      public Map<String, String> getIpNeighList() throws RemoteException {
        HashMap<String, String> hashMap;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(44, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getIpNeighList(); 
          reply.readException();
          // -1 from Stub means null. Any other negative count is treated the same way by the test
          // below.
          int count = reply.readInt();
          // a negative count stands for a null map
          if (count < 0) {
            hashMap = null;
          } else {
            hashMap = new HashMap<>();
          } 
          // IntStream.range with a negative count produces no indices, so in the null case no
          // pairs are read and the lambda never touches the null map. Java evaluates put's
          // arguments left to right, so the first string read is the key, as on the writing side.
          IntStream.range(0, count).forEach(index -> hashMap.put(reply.readString(), reply.readString()));
          return hashMap;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 14.
       */
      @Override
      public String getMac() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(14, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getMac(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 5.
       */
      @Override
      public String getManufacture() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(5, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getManufacture(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 13, reading a long.
       */
      @Override
      public long getMemoryOccupation() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(13, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getMemoryOccupation(); 
            reply.readException();
            return reply.readLong();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 6.
       */
      @Override
      public String getModel() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(6, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getModel(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Code 46, string reply, RemoteException declared.
       */
      @Override
      public String getPciHardwareVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(46, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getPciHardwareVersion(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 9. The similarly named getRomVersionCode uses code 43 and
       * declares RemoteException.
       */
      @Override
      public String getROMVersion() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(9, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getROMVersion(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Code 43, string reply.
       */
      @Override
      public String getRomVersionCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(43, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getRomVersionCode(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 12. The result is a string, not a number.
       */
      @Override
      public String getSDKVersion() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(12, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getSDKVersion(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Code 22, string reply. getSV below is identical except that it uses code 23.
       */
      @Override
      public String getSPHS() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(22, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getSPHS(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getSV() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          if (!this.mRemote.transact(23, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getSV(); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 1.
       */
      @Override
      public String getSerialNo() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(1, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getSerialNo(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 30.
       */
      @Override
      public String getSunmiOsVersion() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(30, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getSunmiOsVersion(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 45.
       */
      @Override
      public String getSystemBuildDisplayId() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(45, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().getSystemBuildDisplayId(); 
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * key is written after the token and read back in case 16. In the fallback branch the same
       * key goes to the default implementation.
       */
      @Override
      public String getSystemProperty(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeString(key);
          if (!this.mRemote.transact(16, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().getSystemProperty(key); 
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Writes crp under code 35 and returns the service's int answer unchanged.
       */
      @Override
      public int installCrp(String crp) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeString(crp);
          if (!this.mRemote.transact(35, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().installCrp(crp); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      /**
       * Wrapped pattern under code 33. Any nonzero int read from the reply becomes true.
       */
      @Override
      public boolean isFinancialDevice() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(33, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().isFinancialDevice(); 
            reply.readException();
            return reply.readInt() != 0;
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 40, with the same int-to-boolean rule.
       */
      @Override
      public boolean isInnerPrinterSupported() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(40, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().isInnerPrinterSupported(); 
            reply.readException();
            return reply.readInt() != 0;
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Wrapped pattern under code 39, with the same int-to-boolean rule.
       */
      @Override
      public boolean isInnerScannerSupported() {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
            if (!this.mRemote.transact(39, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
              return IDeviceInfo.Stub.getDefaultImpl().isInnerScannerSupported(); 
            reply.readException();
            return reply.readInt() != 0;
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        } 
      }
      
      /**
       * Writes crp under code 34, the last of the three string-argument calls.
       */
      @Override
      public int verifyCrp(String crp) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sunmi.tmsmaster.aidl.deviceinfo.IDeviceInfo");
          data.writeString(crp);
          if (!this.mRemote.transact(34, data, reply, 0) && IDeviceInfo.Stub.getDefaultImpl() != null)
            return IDeviceInfo.Stub.getDefaultImpl().verifyCrp(crp); 
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      // passes a checked exception through methods that do not declare it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site, T is inferred as RuntimeException, so the compiler asks for no throws
        // clause. The cast is unchecked at run time, so the original Throwable, checked or not,
        // propagates as it is. The declared RuntimeException return value is never produced; it
        // only allows callers to write throw rethrow(...).
        throw (T) thrown;
      }
    }
  }
  
  /**
   * Inert implementation that makes no Binder call. Every method answers null, 0, 0L or false, and
   * asBinder returns null, so this object has no binder to hand to another process. It fits as the
   * argument to Stub.setDefaultImpl.
   */
  public static class Default implements IDeviceInfo {
    @Override
    public IBinder asBinder() {
      // Null here means this object cannot be sent across a Binder the way a Stub can.
      return null;
    }
    
    @Override
    public String getAndroidKernelVersion() {
      return null;
    }
    
    @Override
    public String getAndroidOSVersion() {
      return null;
    }
    
    /**
     * 0L stands in for the time, and callers cannot tell it apart from a real zero.
     */
    @Override
    public long getBatteryFirstUseTime() {
      return 0L;
    }
    
    /**
     * Null, which is also what Proxy returns when the service sends a 0 presence flag.
     */
    @Override
    public BatteryInfo getBatteryInfo() {
      return null;
    }
    
    @Override
    public long getBatteryManufactureDate() {
      return 0L;
    }
    
    @Override
    public int getBatteryMaxCapacity() {
      // A capacity of 0 is returned without any device query.
      return 0;
    }
    
    @Override
    public String getBatteryModelName() {
      return null;
    }
    
    @Override
    public String getBatteryPartNumber() {
      return null;
    }
    
    @Override
    public String getBatterySerialNo() {
      return null;
    }
    
    @Override
    public String getBrand() {
      return null;
    }
    
    /**
     * 0 is returned whatever crp is passed, null included.
     */
    @Override
    public int getCrpType(String crp) {
      return 0;
    }
    
    @Override
    public String getCrpVersion(int crpType) {
      // Null for every crpType.
      return null;
    }
    
    @Override
    public String getDeviceBluetoothMacAddress() {
      return null;
    }
    
    @Override
    public String getDevicesFlashID() {
      return null;
    }
    
    @Override
    public String getDisplayId() {
      return null;
    }
    
    @Override
    public String getEtnMac() {
      return null;
    }
    
    @Override
    public String getFirmwareVersion() {
      return null;
    }
    
    @Override
    public String getFullICCID(int slotIndex) {
      // Null for every slot index; the same holds for the other slot-indexed methods in this
      // class.
      return null;
    }
    
    @Override
    public int getGmsFlag() {
      // 0 is returned without consulting any device state.
      return 0;
    }
    
    @Override
    public String getHardwareVersion() {
      return null;
    }
    
    @Override
    public String getICCID() {
      return null;
    }
    
    @Override
    public String getICCIDBySlotIndex(int slotIndex) {
      return null;
    }
    
    @Override
    public String getIMEI() {
      return null;
    }
    
    @Override
    public String getIMEIBySlotIndex(int slotIndex) {
      return null;
    }
    
    @Override
    public String getIMSI() {
      return null;
    }
    
    @Override
    public String getIMSIBySlotIndex(int slotIndex) {
      return null;
    }
    
    @Override
    public String getIpAddresses() {
      return null;
    }
    
    @Override
    public Map<String, String> getIpNeighList() {
      // Null, matching what Proxy yields when the count in the reply is negative.
      return null;
    }
    
    @Override
    public String getMac() {
      return null;
    }
    
    @Override
    public String getManufacture() {
      return null;
    }
    
    @Override
    public long getMemoryOccupation() {
      // 0L is returned without measuring memory.
      return 0L;
    }
    
    @Override
    public String getModel() {
      return null;
    }
    
    @Override
    public String getPciHardwareVersion() {
      return null;
    }
    
    @Override
    public String getROMVersion() {
      return null;
    }
    
    @Override
    public String getRomVersionCode() {
      return null;
    }
    
    @Override
    public String getSDKVersion() {
      return null;
    }
    
    @Override
    public String getSPHS() {
      return null;
    }
    
    @Override
    public String getSV() {
      return null;
    }
    
    @Override
    public String getSerialNo() {
      // Null here means callers must handle a missing serial number.
      return null;
    }
    
    @Override
    public String getSunmiOsVersion() {
      return null;
    }
    
    @Override
    public String getSystemBuildDisplayId() {
      return null;
    }
    
    @Override
    public String getSystemProperty(String key) {
      // Null for every key.
      return null;
    }
    
    @Override
    public int installCrp(String crp) {
      // 0 is returned and nothing is installed.
      return 0;
    }
    
    @Override
    public boolean isFinancialDevice() {
      // False for every device, so code relying on this default sees no capability.
      return false;
    }
    
    @Override
    public boolean isInnerPrinterSupported() {
      return false;
    }
    
    @Override
    public boolean isInnerScannerSupported() {
      return false;
    }
    
    @Override
    public int verifyCrp(String crp) {
      // 0 is returned for every crp, the same answer installCrp gives here.
      return 0;
    }
  }
}
