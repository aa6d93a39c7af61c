/*
 * Lifecycle owner that also exposes its SavedStateRegistry for saving and restoring state.
 */
package app.state;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface StateOwner extends LifecycleOwner {
    @Override
    Lifecycle getLifecycle();

    SavedStateRegistry getSavedStateRegistry();
}
