package picker.wheel.adapter;

/**
 * Stand-in for contrarywind's wheel adapter (com.contrarywind.adapter.WheelAdapter), under the name
 * the project's adapters implement; com.contrarywind.view.WheelView shows it.
 */
public interface WheelAdapter {
    Object getItem(int index);

    int getItemsCount();
}
