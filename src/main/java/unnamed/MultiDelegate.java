/*
 * Implements many unrelated callback interfaces over one delegate field, and each method casts
 * that field to the type it needs, such as i1, ff, vi0, ActionMenuView, ProfileInstallReceiver or
 * String. The constructor used fixes the delegate, so only the methods matching it can run, and
 * the others fail with ClassCastException. Methods g, h, j, k and getResult never read it.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public class MultiDelegate implements m80, v70, g7, z70, ip, sp, pg0, tr, yz0 {
    public static final DeviceIdHelper DEFAULT_KEY = new DeviceIdHelper((byte) 27);
    /**
     * Typed only as Object; set by a constructor and cast again in each method.
     */
    public Object delegate;

    public MultiDelegate() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        // The unchecked cast to T is erased, so checked exceptions leave c() without a throws
        // clause.
        throw (T) th;
    }

    /**
     * An mq0 menu first has c(false) called on what its z.k() returns; the close then goes to the
     * delegate's h callback only when that is set.
     */
    @Override
    public final void a(x70 menuBuilder, boolean closing) {
        if (menuBuilder instanceof mq0) {
            ((mq0) menuBuilder).z.k().c(false);
        }
        m80 menuCallback = ((i1) this.delegate).h;
        if (menuCallback != null) {
            menuCallback.a(menuBuilder, closing);
        }
    }

    /**
     * Maps the result code to its name; other codes, such as 9, give an empty string. Codes 6, 7
     * and 8 are logged as errors with the Serializable cast to Throwable, so for them it must be a
     * Throwable or null; 7, for example, logs RESULT_IO_EXCEPTION as an error. The code is then
     * set as the receiver's result.
     */
    @Override
    public final void b(int i, Serializable serializable) {
        String str = i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? i != 6 ? i != 7 ? i != 8 ? i != 10 ? i != 11 ? "" : "RESULT_DELETE_SKIP_FILE_SUCCESS" : "RESULT_INSTALL_SKIP_FILE_SUCCESS" : "RESULT_PARSE_EXCEPTION" : "RESULT_IO_EXCEPTION" : "RESULT_BASELINE_PROFILE_NOT_FOUND" : "RESULT_DESIRED_FORMAT_UNSUPPORTED" : "RESULT_NOT_WRITABLE" : "RESULT_UNSUPPORTED_ART_VERSION" : "RESULT_ALREADY_INSTALLED" : "RESULT_INSTALL_SUCCESS";
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.delegate).setResultCode(i);
    }

    /**
     * Loops until the k.t flag is set: a plan from b() whose c() is false is tried with d(), then
     * with f() when d() yields neither a next plan nor a failure. A next plan goes to the front of
     * deque p and the loop retries; otherwise the plan's b() is returned.
     */
    @Override
    public final mi0 c() {
        try {
            IOException firstException = null;
            while (!((vi0) this.delegate).k.t) {
                try {
                    nl0 plan = ((vi0) this.delegate).b();
                    if (!plan.c()) {
                        ml0 result = plan.d();
                        if (result.b == null && result.c == null) {
                            result = plan.f();
                        }
                        nl0 nextPlan = result.b;
                        Throwable failure = result.c;
                        if (failure != null) {
                            throw failure;
                        }
                        if (nextPlan != null) {
                            ((vi0) this.delegate).p.addFirst(nextPlan);
                            continue;
                        }
                    }
                    return plan.b();
                } catch (IOException e) {
                    // The first IOException is kept and later ones are added to it as suppressed;
                    // it is thrown at once for an no, or when a(null) on the delegate returns
                    // false.
                    if (firstException == null) {
                        firstException = e;
                    } else {
                        ImmutableUtil.addSuppressed(firstException, e);
                    }
                    if (e instanceof no) {
                        throw firstException;
                    }
                    if (!((vi0) this.delegate).a(null)) {
                        throw firstException;
                    }
                }
            }
            // Reached only after the k.t flag ends the loop; non-IO failures skip the IOException
            // handler and are rethrown through sneakyThrow.
            ExceptionThrowers.throwIo("Canceled");
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void d(od callback) {
        hi threadFactory = new hi("EmojiCompatInitializer");
        LinkedBlockingDeque linkedBlockingDeque = new LinkedBlockingDeque();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Zero core threads, at most one worker and a 15-second keep-alive, so the single
        // EmojiCompatInitializer thread exits when idle; the executor goes to the he task with the
        // callback.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, timeUnit, linkedBlockingDeque, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new he(this, callback, threadPoolExecutor, (byte) 2));
    }

    @Override
    public final vi0 e() {
        return (vi0) this.delegate;
    }

    /**
     * Cancels the delayed df that l posted for this menu, since l uses the menu as the message
     * token.
     */
    @Override
    public final void f(x70 menuBuilder, a80 menuItem) {
        ((ff) this.delegate).i.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public final void g() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final DropDataContentProviderBoundaryInterface getDropDataProvider() {
        InvocationHandler dropDataProvider = ((WebViewProviderFactoryBoundaryInterface) this.delegate).getDropDataProvider();
        // Wraps the returned InvocationHandler in a proxy that implements the boundary interface,
        // using od's class loader; a null handler gives null.
        return (DropDataContentProviderBoundaryInterface) (dropDataProvider == null ? null : DropDataContentProviderBoundaryInterface.class.cast(Proxy.newProxyInstance(od.class.getClassLoader(), new Class[]{DropDataContentProviderBoundaryInterface.class}, dropDataProvider)));
    }

    @Override
    public final Object getResult() {
        return this;
    }

    @Override
    public void h(int i) {
    }

    @Override
    public final boolean i(CharSequence charSequence, int i, int i2, bv0 match) {
        if (TextUtils.equals(charSequence.subSequence(i, i2), (String) this.delegate)) {
            // Keeps the two low bits of c and sets the 4 bit, so 11 becomes 7. Returning false
            // stops at the first match; true continues.
            match.c = (match.c & 3) | 4;
            return false;
        }
        return true;
    }

    @Override
    public void j(int i) {
    }

    @Override
    public void k(int i, float f) {
    }

    @Override
    public final void l(x70 menuBuilder, a80 menuItem) {
        ff popup = (ff) this.delegate;
        popup.i.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.k;
        int size = arrayList.size();
        int i = 0;
        // Linear search for the ef entry whose b is this menu; when none matches, i is -1 and
        // nothing is posted.
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (menuBuilder == ((ef) arrayList.get(i)).b) {
                break;
            } else {
                i++;
            }
        }
        if (i == -1) {
            return;
        }
        int i2 = i + 1;
        // Posts a df holding the next entry, or null after the last, to run 200 ms later, with the
        // menu as token so that f can cancel it.
        popup.i.postAtTime(new df(this, i2 < arrayList.size() ? (ef) arrayList.get(i2) : null, menuItem, menuBuilder), menuBuilder, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public final boolean m(x70 menuBuilder) {
        i1 presenter = (i1) this.delegate;
        // The delegate's own menu f is never forwarded; other menus go to the h callback, and the
        // result is false when none is set.
        if (menuBuilder != presenter.f) {
            a80 item = ((mq0) menuBuilder).A;
            m80 menuCallback = presenter.h;
            if (menuCallback != null) {
                return menuCallback.m(menuBuilder);
            }
        }
        return false;
    }

    /**
     * Builds the key androidx.lifecycle.ViewModelProvider.DefaultKey: plus a class name and asks
     * the dm delegate for the model. Anonymous and local classes have no name and are rejected
     * with IllegalArgumentException. A primitive array uses its component's Kotlin name plus
     * Array, any other array kotlin.Array, and other classes their Kotlin name, falling back to
     * the canonical name.
     */
    public final sy0 obtainViewModel(Class modelClass) {
        String name;
        String str;
        mg kotlinClass = dj0.a(modelClass);
        dm provider = (dm) this.delegate;
        Map map = mg.b;
        Class javaClass = kotlinClass.a;
        if (!javaClass.isAnonymousClass() && !javaClass.isLocalClass()) {
            if (javaClass.isArray()) {
                Class<?> componentType = javaClass.getComponentType();
                if (componentType.isPrimitive() && (name = ImmutableUtil.toKotlinName(componentType.getName())) != null) {
                    str = name.concat("Array");
                } else {
                    str = null;
                }
                name = str != null ? str : "kotlin.Array";
            } else {
                name = ImmutableUtil.toKotlinName(javaClass.getName());
                if (name == null) {
                    name = javaClass.getCanonicalName();
                }
            }
        } else {
            name = null;
        }
        if (name != null) {
            return provider.k(kotlinClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name));
        }
        Checks.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
        return null;
    }

    public final void checkPendingUpdates() {
        jv manager = ((yu) this.delegate).f;
        // Acts only when u is set: clears B and C, then any non-null element from c.j() ends in
        // ExceptionThrowers.throwIllegalState.
        if (manager.u != null) {
            manager.B = false;
            manager.C = false;
            Iterator it = manager.c.j().iterator();
            while (it.hasNext()) {
                if (it.next() != null) {
                    ExceptionThrowers.throwIllegalState();
                    return;
                }
            }
        }
    }

    @Override
    public final boolean onMenuItemSelected(x70 menuBuilder, MenuItem menuItem) {
        l1 listener = ((ActionMenuView) this.delegate).D;
        if (listener != null) {
            Toolbar toolbar = ((it0) listener).d;
            // M() on the toolbar's J runs before the item reaches the L callback chain; the result
            // is true only when that chain reports the item handled.
            toolbar.J.M();
            mt0 menuCallback = toolbar.L;
            if (menuCallback != null ? ((ot0) menuCallback).d.b.onMenuItemSelected(0, menuItem) : false) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onMenuModeChange(x70 menuBuilder) {
        v70 modeCallback = ((ActionMenuView) this.delegate).y;
        if (modeCallback != null) {
            modeCallback.onMenuModeChange(menuBuilder);
        }
    }

    public MultiDelegate(wy0 owner, uy0 factory) {
        xk extras = xk.b;
        // Builds the dm that obtainViewModel expects, using xk.b as extras.
        this.delegate = new dm(owner, factory, extras);
    }

    public MultiDelegate(byte b) {
        // 8 gives a qi0, 17 an access-ordered LinkedHashMap (third argument true), and any other
        // value a pi0 built with xr0.l.
        switch (b) {
            case 8:
                this.delegate = new qi0();
                return;
            case 17:
                this.delegate = new LinkedHashMap(0, 0.75f, true);
                return;
            default:
                xr0 runner = xr0.l;
                this.delegate = new pi0(runner);
                return;
        }
    }

    public MultiDelegate(Object obj) {
        this.delegate = obj;
    }
}
