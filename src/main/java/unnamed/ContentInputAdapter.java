/*
 * Adapts one stored target object to three callback roles, each casting it to the type that role
 * needs. commitContent treats it as a ContentReceivingView, handleRequest as a CalDav config for
 * basic auth, and head as a StringBuilder that Element.b writes each visited node into. Calling a
 * method whose cast does not fit the target throws ClassCastException.
 */
package unnamed;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

import rs.brivirio.tiger.Calendar.CalDav.CalDavCalendarIntentService;
import rs.brivirio.tiger.Calendar.CalDav.CalDavEventResource;

public final class ContentInputAdapter implements RequestAuthenticator, NodeVisitor {

    public final Object target;

    public ContentInputAdapter(Object obj) {
        this.target = obj;
    }

    public final boolean commitContent(MultiDelegate vy, int i, Bundle bundle) {
        ContentReceivingView target = (ContentReceivingView) this.target;
        // On API 25 or later with flag bit 1 set, read permission is requested first, and a failed
        // request rejects the content by returning false.
        if (Build.VERSION.SDK_INT >= 25 && (i & 1) != 0) {
            try {
                ((ContentInfoHolder) vy.delegate).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((ContentInfoHolder) vy.delegate).unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // The caller's bundle is copied instead of changed before the content info is
                // stored under the androidx key.
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }

        ContentInfoHolder inputConnection = (ContentInfoHolder) vy.delegate;

        ClipData data = new ClipData(inputConnection.getDescription(), new ClipData.Item(inputConnection.getContentUri()));
        LinkBuilder builder;

        // API 31 and later use the platform builder; older versions fill the legacy builder's clip
        // and source fields directly, both with source 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new PlatformContentBuilder(data, 2);
        } else {
            LegacyContentBuilder legacy = new LegacyContentBuilder();
            builder = legacy;
            legacy.clip = data;
            legacy.source = 2;
        }

        builder.setUri(inputConnection.getLinkUri());

        builder.setExtras(bundle);

        // A null result from performReceiveContent gives true; any other result gives false.
        if (ViewSupport.performReceiveContent(target, builder.build()) == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final RequestData handleRequest(ConnectionRoute route, ResponseData response) {
        return CalDavCalendarIntentService.basicAuthIntercept((CalDavEventResource.CalDavConfig) this.target, route, response);
    }

    @Override
    public final void head(Node node, int i) {
        Element.b((StringBuilder) this.target, node, i);
    }

    /**
     * Nothing happens after a node's children are visited; only head writes output.
     */
    @Override
    public final void tail(Node node, int i) {
    }
}
