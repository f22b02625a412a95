package androidx.databinding;

/** Data binding's compiler writes this per app, with a getter per instance binding adapter; this app has none. */
public interface DataBindingComponent {
}
