package im.twogo.godroid;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric, starting the application as a device does: what the device has stored for the app
 * (the saved chat server, and a test's {@link Device.Stored} values or its class's
 * {@link Device.SignedIn} user and beforeStart data) is in place before Application.onCreate (see
 * {@link DeviceEnvironment}), and the manifest's content providers (the ones that initialise the
 * Facebook and Firebase SDKs) are installed first. The app is started once for a test class and
 * runs on through its tests, as on a device (one JVM a class, see the pom's surefire settings).
 */
public class DeviceTestRunner extends RobolectricTestRunner {

    private boolean started;

    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector()
                .bind(TestEnvironmentSpec.class, new TestEnvironmentSpec(DeviceEnvironment.class)).build());
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = sandbox.getClass().getMethod("getTestEnvironment").invoke(sandbox);
        if (started) {
            // the same device: the method only gets the sandbox and a lifecycle, no new app
            Method setStuff = method.getClass().getDeclaredMethod("setStuff", Sandbox.class, TestEnvironment.class);
            setStuff.setAccessible(true);
            setStuff.invoke(method, sandbox, environment);
            Field lifecycle = method.getClass().getDeclaredField("testLifecycle");
            lifecycle.setAccessible(true);
            lifecycle.set(method, ReflectionHelpers.newInstance(((AndroidSandbox) sandbox).bootstrappedClass(getTestLifecycleClass())));
            return;
        }
        started = true;
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Device.Stored stored = method.getAnnotation(Device.Stored.class);
        sandbox.getRobolectricClassLoader().loadClass(Device.class.getName()).getField("stored")
                .set(null, stored == null ? new String[0] : stored.value());
        sandbox.getRobolectricClassLoader().loadClass(Device.class.getName()).getField("testClass")
                .set(null, getTestClass().getName());
        Device.SignedIn signedIn = getTestClass().getJavaClass().getAnnotation(Device.SignedIn.class);
        sandbox.getRobolectricClassLoader().loadClass(Device.class.getName()).getField("signedIn")
                .set(null, signedIn == null ? null : signedIn.value());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // the app runs on into the class's next test; the JVM ends with the class
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
    }
}
