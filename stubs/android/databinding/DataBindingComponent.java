/*
 * Stand-in for the data binding runtime's android.databinding.DataBindingComponent (the runtime
 * library is not served; com.android.databinding:baseLibrary holds only part of the package): the
 * component a binding is built with. The app declares no binding adapters, so it has no members.
 */
package android.databinding;

public interface DataBindingComponent {
}
