package im.twogo.godroid;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric, starting the application as a device does: what the device has stored for the app
 * (the saved chat server, and a test's {@link Device.Stored} values) is in place before
 * Application.onCreate (see {@link DeviceEnvironment}), and the manifest's content providers (the
 * ones that initialise the Facebook and Firebase SDKs) are installed first.
 */
public class DeviceTestRunner extends RobolectricTestRunner {

    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector()
                .bind(TestEnvironmentSpec.class, new TestEnvironmentSpec(DeviceEnvironment.class)).build());
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = sandbox.getClass().getMethod("getTestEnvironment").invoke(sandbox);
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Device.Stored stored = method.getAnnotation(Device.Stored.class);
        sandbox.getRobolectricClassLoader().loadClass(Device.class.getName()).getField("stored")
                .set(null, stored == null ? new String[0] : stored.value());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
