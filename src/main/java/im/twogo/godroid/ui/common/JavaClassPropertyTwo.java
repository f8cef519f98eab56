/*
 * The same javaClass property reference as JavaClassProperty, held as a separate singleton; get
 * returns the receiver's runtime class, and ViewModelActivity appends it to its binder error
 * message.
 */
package im.twogo.godroid.ui.common;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.PropertyReference1Impl;

public final class JavaClassPropertyTwo extends PropertyReference1Impl {

    public static final JavaClassPropertyTwo INSTANCE;

    static {
        JavaClassPropertyTwo instance = new JavaClassPropertyTwo();
        INSTANCE = instance;
    }

    @Override
    public Object get(Object receiver) {
        return receiver.getClass();
    }

    public JavaClassPropertyTwo() {
        super(JvmClassMappingKt.class, "javaClass", "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;", 1);
    }

}
