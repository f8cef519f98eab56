package im.twogo.godroid;

import android.app.Application;
import android.app.Instrumentation;

import javax.inject.Named;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.android.internal.RoboMonitoringInstrumentation;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric's environment, with the step a device takes between installing the app and
 * Application.onCreate: the app's stored data and the device's settings are in place
 * ({@link Device#prepare}), and the system creates the app's service once the app is up.
 */
public class DeviceEnvironment extends AndroidTestEnvironment {

    public DeviceEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                             ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
    }

    @Override
    protected Instrumentation pickInstrumentation() {
        return new RoboMonitoringInstrumentation() {
            @Override
            public void callApplicationOnCreate(Application app) {
                Device.prepare(app);
                super.callApplicationOnCreate(app);
                Device.started(app);
            }
        };
    }
}
