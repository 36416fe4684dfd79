package androidx.databinding;

/**
 * The app's binding component. Data binding generates it from the app's instance binding
 * adapters; the app has none (the cover templates use the static adapters of
 * databinding-adapters), so it declares no getters.
 */
public interface DataBindingComponent {
}
