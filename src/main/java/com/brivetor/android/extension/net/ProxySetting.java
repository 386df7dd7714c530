package com.brivetor.android.extension.net;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Checks;

/**
 * ProxySetting represents a proxy configuration for network interface.
 * 
 * <p>
 * Static proxy configuration is a host name, port and exclusion list. Pac proxy configuration is a url to proxy auto config.
 */
public final class ProxySetting implements android.os.Parcelable {
    /**
     * Tag for this class's log output. Both warning and debug messages use it.
     */
    private static final String TAG = "ProxySetting";
    
    /** Default interface to be used when none is specified. Eth0 is default interface, */
    private static final String DEFAULT_ETH_IFACE = "eth0";
    /**
     * Characters allowed inside a label are letters, digits and underscore. The hyphen is handled
     * separately, so a label can neither start nor end with one.
     */
    private static final String HC = "a-zA-Z0-9\\_";
    /** Defines proxy host character sequence checking scheme. */
    private static final String HOSTNAME_REGEXP = "^$|^[" + HC + "]+(\\-[" + HC + "]+)*(\\.[" + HC
            + "]+(\\-[" + HC + "]+)*)*$";
    /**
     * Matches the empty string, or labels joined by dots, where each label is runs of HC joined by
     * single hyphens. "proxy-1.corp_net" passes, while "-a", "a--b", "a." and "a b" fail.
     */
    private static final Pattern HOSTNAME_PATTERN = Pattern.compile(HOSTNAME_REGEXP);
    /** Defines excluded hosts character sequence checking scheme. */
    private static final String EXCLUSION_REGEXP = "$|^(\\*)?\\.?[" + HC + "]+(\\-[" + HC + "]+)*(\\.["
            + HC + "]+(\\-[" + HC + "]+)*)*$";
    /**
     * An entry may carry a leading "*", a leading ".", or both, before the same label form. So
     * "*.local", ".corp" and "*host" pass. The "$" alternative lets an empty entry match, which is
     * how an empty list passes.
     */
    private static final Pattern EXCLUSION_PATTERN = Pattern.compile(EXCLUSION_REGEXP);
    
    /** No proxy is used. Default value. {@link ProxySetting#PROXY_TYPE_NONE}*/
    public static final int PROXY_TYPE_NONE = 0;
    /** Static proxy is used.  {@link ProxySetting#PROXY_TYPE_STATIC}*/
    public static final int PROXY_TYPE_STATIC = 1;
    /** Proxy auto config is used. {@link ProxySetting#PROXY_TYPE_PAC}*/
    public static final int PROXY_TYPE_PAC = 2;
    
    /**
     * Source retention only, so nothing checks proxy type values at run time. The six-argument
     * constructor stores any int as given.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProxyType {}
    
    /** Type of proxy configuration. {@link ProxySetting#PROXY_TYPE_NONE} by default.*/
    public final @ProxyType int mProxyType;
    /** Proxy host.*/
    public final String mHost;
    /** Proxy port.*/
    public final String mPort;
    /** Hosts that should be directly connected. This parameter is only applicable for static proxy configuration.*/
    public final String mExclusionList;
    /** Url to proxy auto config. Applicable only for pac proxy configuration.*/
    public final String mPacFileUrl;
    /** Interface to which this configuration applies to.*/
    public final String mIface;
    
    /** Builds static proxy configuration
     * 
     * @param host - proxy host.
     * @param port - proxy port.
     */
    public static ProxySetting buildDirectProxy(String host, String port) {
        // Builders without an interface argument apply to "eth0". All static builders validate
        // their input and fail on a bad host, port or exclusion list.
        return new ProxySetting(DEFAULT_ETH_IFACE, host, port, null);
    }
    
    /** Builds static proxy configuration for network interface.
     * 
     * @param iface - interface name. example: "eth0"
     * @param host - proxy host.
     * @param port - proxy port.
     */
    public static ProxySetting buildDirectProxyWithIface(String iface, String host, String port) {
        return new ProxySetting(iface, host, port, null);
    }
    
    /** Builds static proxy configuration.  
     * 
     * @param iface - interface name. example: "eth0"
     * @param host - proxy host.
     * @param port - proxy port.
     * @param exclusionList - comma separated list of hosts that should be directly connected.
     */
    public static ProxySetting buildDirectProxyWithIface(String iface, String host, String port, String exclusionList) {
        return new ProxySetting(iface, host, port, exclusionList);
    }
    
    /** Builds proxy configuration that uses proxy auto config.
     * 
     * @param pacFileUrl - url to the proxy auto config script.
     */
    public static ProxySetting buildPacProxy(String pacFileUrl) {
        // The PAC builders fail on an empty iface or an empty URL.
        return new ProxySetting(DEFAULT_ETH_IFACE, pacFileUrl);
    }
    
    /** Builds proxy configuration that uses proxy auto config.
     * 
     * @param iface - interface name. example: "eth0"
     * @param pacFileUrl - url to the proxy auto config script.
     */
    public static ProxySetting buildPacProxyWithIface(String iface, String pacFileUrl) {
        return new ProxySetting(iface, pacFileUrl);
    }
    
    /** Copies relevant information to Bundle.
     * 
     * @param bundle - bundle that receives the proxy configuration.
     */
    public void fillInBundle(Bundle bundle) {
        // Every key is written, even when the value is null or empty, so buildProxyWithBundle
        // reads back the same fields.
        bundle.putString("iface", mIface);
        if (mProxyType == PROXY_TYPE_NONE) {
            bundle.putString("proxy_type", "none");
        } else if (mProxyType == PROXY_TYPE_STATIC) {
            bundle.putString("proxy_type", "static");
        } else if (mProxyType == PROXY_TYPE_PAC) {
            bundle.putString("proxy_type", "pac");
        } else {
            // Values outside the three known types are written as "none".
            bundle.putString("proxy_type", "none");
        }
        bundle.putString("proxyPacUrl", mPacFileUrl);
        bundle.putString("proxy_host", mHost);
        bundle.putString("proxy_port", mPort);
        bundle.putString("proxy_exclusion_list", mExclusionList);
    }

    /** Builds ProxySetting based on {@code Bundle}
     * 
     * @param bundle with proxy configuration.   
     */
    public static  ProxySetting buildProxyWithBundle(Bundle bundle) {
        // Missing or null values read back as "", never null. An empty iface makes the constructor
        // fail.
        String iface = bundle.getString("iface", "");
        String proxyTypeStr = bundle.getString("proxy_type", "");
        // Type strings are compared without regard to case. Unrecognised ones fall back to
        // PROXY_TYPE_NONE.
        int proxyType = ProxySetting.PROXY_TYPE_NONE;
        if (proxyTypeStr.equalsIgnoreCase("none")) {
            proxyType = ProxySetting.PROXY_TYPE_NONE;
        } else if (proxyTypeStr.equalsIgnoreCase("static")) {
            proxyType = ProxySetting.PROXY_TYPE_STATIC;
        } else if (proxyTypeStr.equalsIgnoreCase("pac")) {
            proxyType = ProxySetting.PROXY_TYPE_PAC;
        }
        String proxyPacUrl = bundle.getString("proxyPacUrl", "");
        String host = bundle.getString("proxy_host", "");
        String port = bundle.getString("proxy_port", "");
        String exclusionList = bundle.getString("proxy_exclusion_list", "");
        // This path stores host, port and exclusion list without the static-proxy validation.
        return new ProxySetting(iface, proxyType, host, port, exclusionList, proxyPacUrl);
    }
    
    private static void log(String s) {
        Log.w(TAG, s);
    }
    
    /**
     * Returns null when the configuration is valid. Otherwise it returns a short message for the
     * first failing check, in the order host, exclusion entries, port. Host and port must not be
     * null; only exclusionList may be.
     */
    private static String validateStaticProxy(String host, String port, String exclusionList) {
        Log.d(TAG, "validateStaticProxy");
        
        int p = 0;
        Matcher matcher = HOSTNAME_PATTERN.matcher(host);
        // A missing exclusion list is treated as an empty one
        String[] parts = (exclusionList == null ? "" : exclusionList).split(",");
        
        if(!matcher.matches()) {
            return "invalid host";
        }

        // split drops trailing empty entries, so "a.com," gives one entry, while ",a.com" keeps a
        // leading empty entry that still matches. A space after a comma fails the check.
        for (String part: parts) {
            if (!EXCLUSION_PATTERN.matcher(part).matches()) {
                return "invalid exclusion list";
            }
        }

        // An empty host with an empty port is accepted, giving a static configuration with no
        // host.
        if(host.length() > 0 && port.length() == 0){
            return "empty port";
        }

        if(port.length() > 0) {
            if (host.length() == 0) {
                return "empty host, but port is not empty";
            }
            try {
                // parseInt accepts a leading sign and leading zeros, so "+8080" is read as 8080
                // and "080" as 80.
                p = Integer.parseInt(port);
            } catch(NumberFormatException nfe) {
                return "port format error";
            }
            // Valid ports are 1 to 65535, so "0" and "65536" both fail here.
            if ((p <= 0) || (p > 65535)) {
                return "port error";
            }
        }
        return null;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in ProxySetting(Parcel).
        dest.writeString(mIface);
        dest.writeInt(mProxyType);
        dest.writeString(mHost);
        dest.writeString(mPort);
        dest.writeString(mExclusionList);
        dest.writeString(mPacFileUrl);
    }

    public static final Creator<ProxySetting> CREATOR = new Creator<ProxySetting>() {
        @Override
        public ProxySetting createFromParcel(Parcel in) {
            return new ProxySetting(in);
        }

        @Override
        public ProxySetting[] newArray(int size) {
            return new ProxySetting[size];
        }
    };
    
    @Override
    public boolean equals(Object oo) {
        boolean ret = true;
        ProxySetting other = null;
        try {
            // A null argument casts without error, so the null check must come after the cast.
            // Other types throw ClassCastException and compare unequal.
            other = (ProxySetting) oo;
            if (oo == null) {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        // Every string field is compared without regard to case.
        ret = ret && this.mIface.equalsIgnoreCase(other.mIface);
        ret = ret && this.mProxyType == other.mProxyType;
        ret = ret && this.mHost.equalsIgnoreCase(other.mHost);
        ret = ret && this.mPort.equalsIgnoreCase(other.mPort);
        ret = ret && (this.mExclusionList == null ? other.mExclusionList == null
                : this.mExclusionList.equalsIgnoreCase(other.mExclusionList));
        ret = ret && this.mPacFileUrl.equalsIgnoreCase(other.mPacFileUrl);
        return ret;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 0;
        // Only the type is hashed, because equal objects may differ in the case of their strings.
        // Hashing those strings as they are would give equal objects different hashes.
        result = prime * mProxyType;
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ProxySetting: ");
        sb.append("iface:" + mIface);
        sb.append(",proxy-type:" + mProxyType);
        sb.append(", Host:" + mHost);
        sb.append(", port:" + mPort);
        sb.append(",ExclusionList:" + mExclusionList);
        sb.append(",PacFileUrl:" + mPacFileUrl);
        return sb.toString();
    }

    public ProxySetting() {
        // Builds a no-proxy configuration on "eth0".
        this(DEFAULT_ETH_IFACE);
    }

    /**
     * Reads fields in the order writeToParcel writes them. None of the iface or static-proxy
     * checks are applied.
     */
    public ProxySetting(Parcel in) {
        mIface = in.readString();
        mProxyType = in.readInt();
        mHost = in.readString();
        mPort = in.readString();
        mExclusionList = in.readString();
        mPacFileUrl = in.readString();
    }

    public ProxySetting(String iface) {
        if (TextUtils.isEmpty(iface)) {
            log("empty iface");
            // If Checks.fail returns, throw null raises NullPointerException, so no instance is
            // ever built with an empty iface.
            Checks.fail("empty iface");
            throw null;
        }

        mIface = iface;
        mProxyType = PROXY_TYPE_NONE;
        mPacFileUrl = "";
        mHost = "";
        mPort = "";
        mExclusionList = "";
    }
    

    public ProxySetting(String iface, @ProxyType int proxyType, String host, String port, String exclusionList, String pacFileUrl) {
        if (TextUtils.isEmpty(iface)) {
            log("empty iface");
            Checks.fail("empty iface");
            throw null;
        }

        mIface = iface;
        mProxyType = proxyType;
        mHost = host;
        mPort = port;
        mExclusionList = exclusionList;
        mPacFileUrl = pacFileUrl;
    }

    public ProxySetting(String iface, String pacFileUrl) {
        if (TextUtils.isEmpty(iface)) {
            log("empty iface");
            Checks.fail("empty iface");
            throw null;
        }

        mIface = iface;
        mHost = "";
        mPort = "";
        mExclusionList = "";
        // Checked after the iface, and an empty URL fails in the same way.
        if (TextUtils.isEmpty(pacFileUrl)) {
            Checks.fail("empty PAC URL");
            throw null;
        }

        mPacFileUrl = pacFileUrl;
        mProxyType = PROXY_TYPE_PAC;
    }
    

    public ProxySetting(String iface, String host, String port, String exclusionList) {
        if (TextUtils.isEmpty(iface)) {
            log("empty iface");
            Checks.fail("empty iface");
            throw null;
        }

        // Validation runs before any field is assigned. A null exclusion list passes and is stored
        // as given.
        String error = validateStaticProxy(host, port, exclusionList);
        if (error != null) {
            log("static proxy error: " + error);
            Checks.fail(error);
            throw null;
        }

        mIface = iface;
        mProxyType = PROXY_TYPE_STATIC;
        mHost = host;
        mPort = port;
        mExclusionList = exclusionList;
        mPacFileUrl = "";
    }
}
