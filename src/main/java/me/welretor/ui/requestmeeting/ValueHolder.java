/*
 * Wraps a single value of any type so one Tagged EventBus event can carry it.
 */
package me.welretor.ui.requestmeeting;

public class ValueHolder<T> {

    protected T value;


    public ValueHolder(T value) {
        this.value = value;
    }


    public T getValue() {
        return value;
    }
}
