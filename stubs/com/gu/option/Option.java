// Stand-in for com.gu:option, which the directory chooser library needs and no registry here
// serves: a value that may be absent. Only the members the chooser's bytecode calls.
package com.gu.option;

import java.util.NoSuchElementException;

public final class Option<T> {
    private final T value;
    private final boolean defined;

    private Option(T value, boolean defined) {
        this.value = value;
        this.defined = defined;
    }

    public static <T> Option<T> none() {
        return new Option<T>(null, false);
    }

    public static <T> Option<T> some(T value) {
        return new Option<T>(value, true);
    }

    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public T get() {
        if (!defined) {
            throw new NoSuchElementException("none");
        }
        return value;
    }

    public void foreach(UnitFunction<? super T> function) {
        if (defined) {
            function.apply(value);
        }
    }
}
