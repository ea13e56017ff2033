/*
 * A Kotlin property delegate that keeps no value of its own. Each read calls the getter with the
 * name and a freshly computed default. Each write calls the setter with the name and the new
 * value. Storage therefore lives wherever the supplied functions put it.
 */
package io.nekohasekai.sfa.ktx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public final class PreferenceProxy<T> {
    private final Function0<T> defaultValue;
    private final Function2<String, T, T> getter;
    private final String name;
    private final Function2<String, T, kotlin.Unit> setter;

    public PreferenceProxy(String name, Function0<T> defaultValue, Function2<String, T, T> getter, Function2<String, T, kotlin.Unit> setter) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.getter = getter;
        this.setter = setter;
    }

    public final Function0<T> getDefaultValue() {
        return this.defaultValue;
    }

    public final Function2<String, T, T> getGetter() {
        return this.getter;
    }

    public final String getName() {
        return this.name;
    }

    public final Function2<String, T, kotlin.Unit> getSetter() {
        return this.setter;
    }

    public final T getValue(Object thisObj, KProperty<?> property) {
        // The default supplier runs on every read, even when a stored value exists, because it is
        // evaluated before the getter is called.
        return this.getter.invoke(this.name, this.defaultValue.invoke());
    }

    public final void setValue(Object thisObj, KProperty<?> property, T value) {
        this.setter.invoke(this.name, value);
    }
}
