/*
 * A Kotlin property reference to the javaClass extension, held as one shared INSTANCE; get returns
 * the receiver's runtime class, and ViewModelActivity appends it to an error message.
 */
package im.twogo.godroid.ui.common;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.PropertyReference1Impl;

public final class JavaClassProperty extends PropertyReference1Impl {

    public static final JavaClassProperty INSTANCE;

    static {
        JavaClassProperty instance = new JavaClassProperty();
        INSTANCE = instance;
    }

    @Override
    public Object get(Object receiver) {
        // A null receiver throws NullPointerException here.
        return receiver.getClass();
    }

    public JavaClassProperty() {
        super(JvmClassMappingKt.class, "javaClass", "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;", 1);
    }

}
