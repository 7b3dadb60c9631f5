/*
 * Stand-in for the data binding runtime's android.databinding.ObservableInt (not served): an int
 * that tells its observers when set to another value.
 */
package android.databinding;

public class ObservableInt extends BaseObservable {

    private int value;

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
