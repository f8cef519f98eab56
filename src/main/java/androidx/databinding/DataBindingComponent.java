// Stands for the interface that data binding generates (from the app's binding adapters) and the
// runtime needs; the app has no binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
