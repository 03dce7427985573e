// Stand-in for com.gu:option, which the directory chooser library needs and no registry here serves.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
