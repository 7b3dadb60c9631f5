/*
 * Stand-in for the data binding runtime's android.databinding.ObservableBoolean (not served): a
 * boolean that tells its observers when set to another value.
 */
package android.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
