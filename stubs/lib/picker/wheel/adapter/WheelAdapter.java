package picker.wheel.adapter;

/**
 * The other name under which the project implements contrarywind's wheel adapter
 * (com.contrarywind.adapter.WheelAdapter); com.contrarywind.view.WheelView accepts it.
 */
public interface WheelAdapter {
    Object getItem(int index);

    int getItemsCount();
}
