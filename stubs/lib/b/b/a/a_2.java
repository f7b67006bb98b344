package b.b.a;

/**
 * Stand-in for contrarywind's wheel adapter (com.contrarywind.adapter.WheelAdapter) under the
 * obfuscated name the project's adapters implement: getItem gives an entry's text, a() the number
 * of entries (getItemsCount).
 */
public interface a_2 {
    Object getItem(int index);

    int a();
}
