package enginestub;

import android.os.HandlerThread;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the engine stand-in: between two tests of one process, clears the stand-in and gives
 * JniAdExt its first-start state again (its statics, with a new caller thread), as a new process would.
 */
public class EngineStubProvider implements ShadowProvider {
    private static final String JNI = "com.nortetra.jni.JniAdExt";

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowJniAdExt.reset();
        try {
            Class<?> jni = Class.forName(JNI, false, Thread.currentThread().getContextClassLoader());
            HandlerThread old = ReflectionHelpers.getStaticField(jni, "callerThread");
            old.quitSafely();
            ReflectionHelpers.callStaticMethod(jni, "__staticInitializer__");
        } catch (ClassNotFoundException e) {
            // not loaded in this sandbox: nothing to reset
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
