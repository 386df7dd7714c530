/*
 * Defines a Binder IPC contract for telephony operations: per-slot carrier and phone-number
 * lookup, sending and storing text messages, listing SIMs, messages, call records and contacts,
 * and batch edits of call logs and contacts. A service extends Stub, whose onTransact unpacks each
 * Parcel, calls the matching method and writes the reply. Clients pass the service's IBinder to
 * Stub.asInterface and get either the local object or a Proxy. Proxy and onTransact must write and
 * read arguments and results in the same order, under the same transaction codes. A fallback set
 * once through setDefaultImpl answers calls whose transact returns false, and Default returns null
 * or false everywhere.
 */
package com.sunmi.tmsmaster.aidl.telephonemanager;

import android.app.PendingIntent;
import android.os.Bundle;

import unnamed.Checks;

/**
 * Every method declares RemoteException because, when reached through a Proxy, the call crosses a
 * process boundary and the remote side can fail or throw.
 */
public interface ITelephoneManager extends android.os.IInterface {
    /**
     * The slot index travels as a single int. The returned string may be null, since writeString
     * and readString carry null through unchanged.
     */
    java.lang.String getCarrierInfo(int slot) throws android.os.RemoteException;

    /**
     * Uses the same int-in, string-out framing as getCarrierInfo, but under its own transaction
     * code, so the two can never be confused on the wire.
     */
    java.lang.String getPhoneNumberBySlotIndex(int slot) throws android.os.RemoteException;

    /**
     * Arguments travel as two strings in this order, number first. The boolean result crosses the
     * Binder as an int, 1 for true and 0 for false.
     */
    boolean sendTextMessage(java.lang.String number, java.lang.String content) throws android.os.RemoteException;

    /**
     * List results cross as typed lists of Bundles. A null list written by the service comes back
     * to the caller as null rather than as an empty list.
     */
    java.util.List<android.os.Bundle> queryMessages() throws android.os.RemoteException;

    /**
     * Takes no arguments, so the request parcel carries only the interface token.
     */
    java.util.List<android.os.Bundle> queryCallRecords() throws android.os.RemoteException;

    /**
     * Takes a batch of ContentProviderOperation objects, sent as a typed list. The whole batch is
     * parceled into one request, so its size adds directly to the transaction payload.
     */
    boolean operationCallLogs(java.util.List<android.content.ContentProviderOperation> operations) throws android.os.RemoteException;

    /**
     * Returns Bundles framed the same way as queryMessages and queryCallRecords, rebuilt on the
     * client with the Bundle creator.
     */
    java.util.List<android.os.Bundle> queryContacts() throws android.os.RemoteException;

    /**
     * Uses the same list framing as operationCallLogs, under a different code, so only the code
     * tells the service which store the batch targets.
     */
    boolean operationContacts(java.util.List<android.content.ContentProviderOperation> operations) throws android.os.RemoteException;

    /**
     * Sends nothing but the token and reads back one boolean int.
     */
    boolean deleteAllContacts() throws android.os.RemoteException;

    /**
     * A null bundle is allowed. It is sent as a 0 presence flag and arrives at the service as
     * null.
     */
    boolean addMessage(android.os.Bundle bundle) throws android.os.RemoteException;

    /**
     * The two PendingIntents are independent nullable parcelables, each preceded by its own
     * presence flag. The Proxy names them sentIntent and deliveryIntent, in that order.
     */
    boolean sendTextMessageWithCallBack(java.lang.String callee, java.lang.String content, android.app.PendingIntent pendingIntent, android.app.PendingIntent pendingIntent1) throws android.os.RemoteException;

    /**
     * Has the highest code, 12, and the same list-of-Bundle reply framing as the query methods.
     */
    java.util.List<android.os.Bundle> getSimListInfo() throws android.os.RemoteException;

    /**
     * Server-side base class. A concrete service extends it, implements the interface methods and
     * hands itself out as an IBinder. Attaching the descriptor in the constructor is what lets
     * asInterface find it as a local object.
     */
    abstract class Stub extends android.os.Binder implements ITelephoneManager {
        /**
         * Interface token written first by every Proxy call, checked by enforceInterface on every
         * stub call and returned for INTERFACE_TRANSACTION. Both sides must use exactly the same
         * string, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.sunmi.tmsmaster.aidl.telephonemanager.ITelephoneManager";

        /**
         * Transaction codes are part of the wire contract: each Proxy method sends one and
         * onTransact dispatches on it, so renumbering one side alone routes calls to the wrong
         * method. The twelve codes cover 1 to 12 with no gaps and no duplicates.
         */
        static final int TRANSACTION_addMessage = 10;

        static final int TRANSACTION_deleteAllContacts = 9;

        static final int TRANSACTION_getCarrierInfo = 1;

        static final int TRANSACTION_getPhoneNumberBySlotIndex = 2;

        static final int TRANSACTION_getSimListInfo = 12;

        static final int TRANSACTION_operationCallLogs = 6;

        static final int TRANSACTION_operationContacts = 8;

        static final int TRANSACTION_queryCallRecords = 5;

        static final int TRANSACTION_queryContacts = 7;

        static final int TRANSACTION_queryMessages = 4;

        static final int TRANSACTION_sendTextMessage = 3;

        static final int TRANSACTION_sendTextMessageWithCallBack = 11;

        /**
         * Registers this object under its descriptor, so queryLocalInterface on this Binder
         * returns it. Without this, callers in the same process would be handed a Proxy and pay
         * for parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process and implements the interface. Otherwise it returns a new Proxy that marshals
         * every call. A fresh Proxy is created on each call, but all of them share the same
         * binder.
         */
        public static ITelephoneManager asInterface(final android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            final android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITelephoneManager) {
                return (ITelephoneManager) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Returns the process-wide fallback held in Proxy.sDefaultImpl, or null when none has been
         * set.
         */
        public static ITelephoneManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Accepts only the first non-null implementation. With no fallback yet, a non-null impl is
         * stored and true is returned, while a null impl returns false and changes nothing. Once
         * one is stored, every later call is reported through Checks.report and returns false,
         * leaving the first one in place.
         */
        public static boolean setDefaultImpl(ITelephoneManager impl) {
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

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own Binder, so the interface object and the binder are the same
            // instance.
            return this;
        }

        /**
         * Runs on the service side for each incoming call. It checks the interface token, reads
         * the arguments in the order the Proxy wrote them, calls the implementation, then writes a
         * no-exception marker before the result. Returning true marks the code as handled, and
         * unknown codes are passed to Binder.onTransact.
         */
        @Override
        public boolean onTransact(final int code, final android.os.Parcel data, final android.os.Parcel reply, final int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the descriptor query without reading anything from data or enforcing the
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCarrierInfo: {
                    // enforceInterface runs first, so a Parcel built for another interface is
                    // rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String _result = this.getCarrierInfo(data.readInt());
                    // writeNoException must come before the result, because the Proxy calls
                    // readException before reading it. An exception from the implementation leaves
                    // this method before either write happens.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPhoneNumberBySlotIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String _result = this.getPhoneNumberBySlotIndex(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendTextMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _result = this.sendTextMessage(data.readString(), data.readString());
                    reply.writeNoException();
                    // Booleans cross as ints: true becomes 1 and false becomes 0. The Proxy turns
                    // any non-zero value back into true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryMessages: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.util.List<android.os.Bundle> _result = this.queryMessages();
                    reply.writeNoException();
                    // writeTypedList writes a count and then each Bundle, and writes a null list
                    // so that the Proxy's createTypedArrayList returns null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryCallRecords: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.util.List<android.os.Bundle> _result = this.queryCallRecords();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_operationCallLogs: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.util.List<android.content.ContentProviderOperation> _arg0;
                    // Rebuilds the operation list with the ContentProviderOperation creator. If
                    // the client sent null, the implementation receives null.
                    _arg0 = data.createTypedArrayList(android.content.ContentProviderOperation.CREATOR);
                    final boolean _result = this.operationCallLogs(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryContacts: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.util.List<android.os.Bundle> _result = this.queryContacts();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_operationContacts: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.util.List<android.content.ContentProviderOperation> _arg0;
                    _arg0 = data.createTypedArrayList(android.content.ContentProviderOperation.CREATOR);
                    final boolean _result = this.operationContacts(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Reads no arguments after the token, matching the Proxy, which writes none.
                case TRANSACTION_deleteAllContacts: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _result = this.deleteAllContacts();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    final android.os.Bundle _arg0;
                    // Reads the presence flag the Proxy writes before a nullable Bundle. A 0 means
                    // null and nothing more follows; any other value means a Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final boolean _result = this.addMessage(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendTextMessageWithCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order exactly: callee, content, then
                    // flag and intent for sentIntent, then flag and intent for deliveryIntent.
                    // With sentIntent set and deliveryIntent null, data holds the token, two
                    // strings, 1, the intent, then 0.
                    final java.lang.String _arg0;
                    _arg0 = data.readString();
                    final java.lang.String _arg1;
                    _arg1 = data.readString();
                    final android.app.PendingIntent _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.app.PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    // The second flag is read only after the first intent, if present, has been
                    // consumed. Skipping or reordering a read here would misalign everything after
                    // it.
                    final android.app.PendingIntent _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = android.app.PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    final boolean _result = this.sendTextMessageWithCallBack(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Framed like the other list queries: a token in, then a marker and a typed Bundle
                // list out.
                case TRANSACTION_getSimListInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.util.List<android.os.Bundle> _result = this.getSimListInfo();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                default: {
                    // Codes not listed here, including any above 12, go to Binder's own handling.
                    // For unknown codes that handling returns false, which lets the Proxy switch
                    // to the default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that turns each method call into a synchronous transact on
         * the remote binder. It is private, so clients can only obtain it through asInterface.
         */
        private static class Proxy implements ITelephoneManager {
            /**
             * Fallback shared by every Proxy in the process. It is written only by
             * Stub.setDefaultImpl and read only after a transact returns false.
             */
            public static ITelephoneManager sDefaultImpl;

            /**
             * Binder of the remote service. Every call goes through it, and asBinder returns it.
             */
            private android.os.IBinder mRemote;

            public Proxy(final android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token that every request is stamped with.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String getCarrierInfo(int slot) throws android.os.RemoteException {
                // Parcels come from a pool via obtain and go back via recycle in the finally
                // block, on success, fallback and exception alike. Neither parcel may be used
                // after the method returns.
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slot);
                    // Flags 0 makes the call synchronous, so it blocks until the service has
                    // written the reply.
                    final boolean _status = this.mRemote.transact(TRANSACTION_getCarrierInfo, _data, _reply, 0);
                    // A false return from transact means the code was not handled on the other
                    // side. Only then, and only if a fallback is set, is the call repeated on the
                    // fallback with the original arguments, and its result is returned instead of
                    // reading the reply.
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().getCarrierInfo(slot);
                    }
                    // readException rethrows an exception the service wrote in place of the
                    // no-exception marker. The result string is read only after this check.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getPhoneNumberBySlotIndex(int slot) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slot);
                    final boolean _status = this.mRemote.transact(TRANSACTION_getPhoneNumberBySlotIndex, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().getPhoneNumberBySlotIndex(slot);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean sendTextMessage(String number, String content) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings are written in the order onTransact reads them: number, then
                    // content.
                    _data.writeString(number);
                    _data.writeString(content);
                    final boolean _status = this.mRemote.transact(TRANSACTION_sendTextMessage, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().sendTextMessage(number, content);
                    }
                    _reply.readException();
                    // Decodes the boolean: a reply int of 1 gives true, and 0 gives false.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends only the token. The reply framing is shared with queryCallRecords,
             * queryContacts and getSimListInfo.
             */
            @Override
            public java.util.List<android.os.Bundle> queryMessages() throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<Bundle> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    final boolean _status = this.mRemote.transact(TRANSACTION_queryMessages, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().queryMessages();
                    }
                    _reply.readException();
                    // createTypedArrayList reads the count written by writeTypedList and rebuilds
                    // each Bundle. It returns null if the service returned null.
                    _result = _reply.createTypedArrayList(android.os.Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<android.os.Bundle> queryCallRecords() throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<Bundle> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    final boolean _status = this.mRemote.transact(TRANSACTION_queryCallRecords, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().queryCallRecords();
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(android.os.Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean operationCallLogs(java.util.List<android.content.ContentProviderOperation> operations) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole operation list is flattened into the request, so large batches
                    // make a correspondingly large transaction.
                    _data.writeTypedList(operations);
                    final boolean _status = this.mRemote.transact(TRANSACTION_operationCallLogs, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's original list object, not a parceled
                        // copy.
                        return ITelephoneManager.Stub.getDefaultImpl().operationCallLogs(operations);
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<android.os.Bundle> queryContacts() throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<android.os.Bundle> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    final boolean _status = this.mRemote.transact(TRANSACTION_queryContacts, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().queryContacts();
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(android.os.Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean operationContacts(java.util.List<android.content.ContentProviderOperation> operations) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(operations);
                    final boolean _status = this.mRemote.transact(TRANSACTION_operationContacts, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().operationContacts(operations);
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Carries no arguments, so only the token and code decide what the service does.
             */
            @Override
            public boolean deleteAllContacts() throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    final boolean _status = this.mRemote.transact(TRANSACTION_deleteAllContacts, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().deleteAllContacts();
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean addMessage(android.os.Bundle bundle) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence flag before the Bundle so that null survives the trip. A
                    // null bundle sends just 0; a non-null one sends 1 followed by its contents.
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    final boolean _status = this.mRemote.transact(TRANSACTION_addMessage, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().addMessage(bundle);
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean sendTextMessageWithCallBack(String callee, String content, PendingIntent sentIntent, PendingIntent deliveryIntent) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                final boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callee);
                    _data.writeString(content);
                    // Each PendingIntent gets its own presence flag. With both null, the request
                    // ends with two 0 ints after the two strings.
                    if ((sentIntent != null)) {
                        _data.writeInt(1);
                        sentIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((deliveryIntent != null)) {
                        _data.writeInt(1);
                        deliveryIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    final boolean _status = this.mRemote.transact(TRANSACTION_sendTextMessageWithCallBack, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().sendTextMessageWithCallBack(callee, content, sentIntent, deliveryIntent);
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Reply is read as a typed Bundle list, exactly like queryMessages, after the
             * exception marker.
             */
            @Override
            public java.util.List<android.os.Bundle> getSimListInfo() throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                final android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<android.os.Bundle> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    final boolean _status = this.mRemote.transact(TRANSACTION_getSimListInfo, _data, _reply, 0);
                    if (!_status && ITelephoneManager.Stub.getDefaultImpl() != null) {
                        return ITelephoneManager.Stub.getDefaultImpl().getSimListInfo();
                    }
                    _reply.readException();
                    _result = _reply.createTypedArrayList(android.os.Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * No-op implementation: every interface method returns null or false without any IPC. It can
     * serve as the argument to setDefaultImpl, which accepts any non-null implementation.
     */
    class Default implements ITelephoneManager {
        @Override
        public java.lang.String getCarrierInfo(int slot) {
            return null;
        }

        @Override
        public java.lang.String getPhoneNumberBySlotIndex(int slot) {
            return null;
        }

        @Override
        public boolean sendTextMessage(java.lang.String number, java.lang.String content) {
            return false;
        }

        @Override
        public java.util.List<android.os.Bundle> queryMessages() {
            return null;
        }

        @Override
        public java.util.List<android.os.Bundle> queryCallRecords() {
            return null;
        }

        @Override
        public boolean operationCallLogs(java.util.List<android.content.ContentProviderOperation> operations) {
            return false;
        }

        @Override
        public java.util.List<android.os.Bundle> queryContacts() {
            return null;
        }

        @Override
        public boolean operationContacts(java.util.List<android.content.ContentProviderOperation> operations) {
            return false;
        }

        @Override
        public boolean deleteAllContacts() {
            return false;
        }

        @Override
        public boolean addMessage(android.os.Bundle bundle) {
            return false;
        }

        @Override
        public boolean sendTextMessageWithCallBack(java.lang.String callee, java.lang.String content, android.app.PendingIntent pendingIntent, android.app.PendingIntent pendingIntent1) {
            return false;
        }

        @Override
        public java.util.List<android.os.Bundle> getSimListInfo() {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            // Returns null, so there is no Binder behind this object to send to another process.
            return null;
        }
    }
}
