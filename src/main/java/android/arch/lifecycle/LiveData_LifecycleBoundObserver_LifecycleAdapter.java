package android.arch.lifecycle;

/**
 * Forwards lifecycle state changes to the bound LiveData observer.
 */
public class LiveData_LifecycleBoundObserver_LifecycleAdapter implements GenericLifecycleObserver {
    LiveData.LifecycleBoundObserver a;

    /**
     * Every event triggers the same call; source and event are not passed on.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        a.onStateChange();
    }
}
