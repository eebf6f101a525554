// Stand-in for the Wear OS capability client over the in-process watch link in Wearable.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    /**
     * The filter is ignored here; every connected node offering the capability is returned.
     */
    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        return Tasks.forResult(Wearable.capabilityInfo(capability));
    }

    public void addListener(OnCapabilityChangedListener listener, String capability) {
        Wearable.capabilityListeners.add(new Wearable.Registration(listener, capability));
    }

    public void removeListener(OnCapabilityChangedListener listener, String capability) {
        Wearable.capabilityListeners.removeIf(r -> r.listener == listener && r.capability.equals(capability));
    }

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }
}
