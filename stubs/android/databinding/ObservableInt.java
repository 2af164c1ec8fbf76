// Stand-in for the data binding library's ObservableInt: a plain int holder.
package android.databinding;

public class ObservableInt {
    private int value;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
