/*
 * Stand-in for the data binding runtime's android.databinding.ObservableField (not served): a value
 * that tells its observers when set to another value.
 */
package android.databinding;

public class ObservableField<T> extends BaseObservable {

    private T value;

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
