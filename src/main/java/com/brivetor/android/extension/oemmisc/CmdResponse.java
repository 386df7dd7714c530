package com.brivetor.android.extension.oemmisc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains data sent from handler after runCmd is executed.
 **/
public final class CmdResponse implements android.os.Parcelable {
    private String mRequestCmd;
    private String mReturnMessage;
    public CmdResponse(String requestCmd, String returnMessage) {
        mRequestCmd = requestCmd;
        mReturnMessage = returnMessage;
    }

    public CmdResponse(Bundle bundle) {
        // Missing or null keys become "", so the getters never return null for an instance built
        // here.
        mRequestCmd = bundle.getString("request_cmd", "");
        mReturnMessage = bundle.getString("return_message", "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The request is written first, then the message. createFromParcel must read them in this
        // order.
        dest.writeString(mRequestCmd);
        dest.writeString(mReturnMessage);
    }

    /**
     * Copies relevant information to bundle.
     *
     * @param response bundle that receives the request and return message
     */
    public void fillInBundle(Bundle response) {
        // Uses the same keys the Bundle constructor reads, so the two round-trip.
        response.putString("request_cmd", mRequestCmd);
        response.putString("return_message", mReturnMessage);
    }

    public static final Creator<CmdResponse> CREATOR = new Creator<CmdResponse>() {
        @Override
        public CmdResponse createFromParcel(Parcel in) {
            String request_cmd = in.readString();
            String return_message = in.readString();
            return new CmdResponse(request_cmd, return_message);
        }

        @Override
        public CmdResponse[] newArray(int size) {
            return new CmdResponse[size];
        }
    };

    /**
     * Returns a request
     *
     * @return String type request string command
     */
    public String getRequest() {
        return mRequestCmd;
    }

    /**
     * Returns a response
     *
     * @return String type response string
     */
    public String getReturnMessage() {
        return mReturnMessage;
    }
}
