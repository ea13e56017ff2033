package io.nekohasekai.sfa.ktx;

import f8.a_2;
import f8.p_2;

import l8.h;

/**
 * Property delegate for one named preference, with reads and writes passed to the getter and
 * setter supplied here.
 */
public final class PreferenceProxy<T> {
    public static final int $stable = 0;
    private final a_2 defaultValue;
    private final p_2 getter;
    private final String name;
    private final p_2 setter;

    public PreferenceProxy(String name, a_2 defaultValue, p_2 getter, p_2 setter) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.getter = getter;
        this.setter = setter;
    }

    public final a_2 getDefaultValue() {
        return this.defaultValue;
    }

    public final p_2 getGetter() {
        return this.getter;
    }

    public final String getName() {
        return this.name;
    }

    public final p_2 getSetter() {
        return this.setter;
    }

    public final T getValue(Object thisObj, h property) {
        // defaultValue is invoked on every read, not once, and its result goes to the getter along
        // with the name.
        return (T) this.getter.invoke(this.name, this.defaultValue.invoke());
    }

    public final void setValue(Object thisObj, h property, T value) {
        this.setter.invoke(this.name, value);
    }
}
