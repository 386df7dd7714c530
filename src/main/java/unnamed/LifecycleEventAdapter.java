/*
 * Adapts three kinds of object to LifecycleEventObserver, choosing by the kind byte. Kind 0 wraps
 * a ResumeObserver: on resume it schedules a DeferredTask on the main looper after 500 ms,
 * unregisters that observer, and then forwards the event. Kind 1 waits for ON_START, detaches
 * itself from its LifecycleSource, and calls the delegate's onStart. Any other kind looks up
 * per-event method lists in an ObserverRegistry and dispatches them to the target. The
 * one-argument constructor builds this last kind.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

public final class LifecycleEventAdapter implements LifecycleEventObserver {
    public final byte kind;
    public final Object target;
    public final Object delegate;

    /**
     * The registry is fetched from ClassInfoCache by the observer's class, and
     * ClassInfoCache.create is called only when no entry is found.
     */
    public LifecycleEventAdapter(Object observer) {
        kind = 2;
        target = observer;
        ClassInfoCache cache = ClassInfoCache.instance;
        Class<?> clazz = observer.getClass();
        ObserverRegistry registry = (ObserverRegistry) cache.registries.get(clazz);
        if (registry == null) {
            registry = cache.create(clazz, null);
        }
        delegate = registry;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        switch (kind) {
            case 0: {
                ResumeObserver observer = (ResumeObserver) target;
                switch (event) {
                    case ON_RESUME: {
                        // SDK 28 and above gets a handler from AsyncHandlers.createAsync; older
                        // versions get a plain main-looper Handler.
                        Handler handler = Build.VERSION.SDK_INT >= 28
                                ? AsyncHandlers.createAsync(Looper.getMainLooper())
                                : new Handler(Looper.getMainLooper());
                        handler.postDelayed(new DeferredTask(), 500L);

                        // There is no break after this line, so ON_RESUME continues into the
                        // forwarding branch below.
                        observer.lifecycle.removeObserver(observer);
                    }
                    // falls through to forward the event to the delegate
                    case ON_CREATE:
                    case ON_START:
                    case ON_PAUSE:
                    case ON_STOP:
                    case ON_DESTROY: {
                        Object delegate = this.delegate;
                        LifecycleEventObserver delegateObserver =
                                (LifecycleEventObserver) delegate;
                        // A null delegate is allowed; the event is then simply not forwarded.
                        if (delegateObserver != null) {
                            delegateObserver.onStateChanged(source, event);
                        }
                        break;
                    }
                    case ON_ANY: {
                        Checks.failArgument("ON_ANY must not been send by anybody");
                        return;
                    }
                    default:
                        throw new UnmatchedBranchException();
                }
                return;
            }
            case 1: {
                // Any event other than ON_START is ignored. On ON_START it removes itself from the
                // target before it calls onStart.
                if (event == LifecycleEvent.ON_START) {
                    LifecycleSource lce = (LifecycleSource) target;
                    lce.removeObserver(this);
                    ((StartListener) delegate).onStart();
                    return;
                }
                return;
            }
            default: {
                ObserverRegistry registry = (ObserverRegistry) delegate;

                HashMap handlerMap = registry.methodsByEvent;
                List lifecycleEventMethods =
                        (List) handlerMap.get(event);

                ObserverRegistry.dispatch(
                        lifecycleEventMethods,
                        source,
                        event,
                        target
                );

                // The ON_ANY handlers run after the event-specific ones and receive the real
                // event. If the event is ON_ANY itself, the same list is dispatched twice.
                lifecycleEventMethods =
                        (List) handlerMap.get(LifecycleEvent.ON_ANY);

                ObserverRegistry.dispatch(
                        lifecycleEventMethods,
                        source,
                        event,
                        target
                );
                return;
            }
        }
    }

    public LifecycleEventAdapter(Object target, Object delegate, byte kind) {
        this.kind = kind;
        this.target = target;
        this.delegate = delegate;
    }
}
