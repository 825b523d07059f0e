package me.welretor.events;

/**
 * A wrapper to tag something with an index
 *
 * @param <T> the type of value
 */
public class Tagged<T> {

    /**
     * Index is stored as passed; no range or sign check is made.
     */
    protected T value;
    protected int index;

    public Tagged(T value, int index) {
        this.value = value;
        this.index = index;
    }

    public T getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
