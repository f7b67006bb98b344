/*
 * A bottom-anchored dialog lists devices through MainDeviceListAdapter, lets the user tick one
 * row, and reports that row's position when OK is pressed. The constructor inflates the layout and
 * then binds the adapter. Row clicks come back through onAdapterItemClick, which stores the
 * position in itemPosition and marks it in the adapter. The OK handler dismisses the dialog and
 * passes itemPosition to the listener set by setOnItemSelectedListener. Height, bottom gravity and
 * animation are applied each time the window gains focus.
 */
package drarolin.com.bravitor.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.drarolin.net.library.phone.bean.DeviceEntity;

import drarolin.com.bravitor.R;
import drarolin.com.bravitor.adapter.MainDeviceListAdapter;

import java.util.List;

public class ListViewDialog extends Dialog implements OnAdapterItemClickListener{

    public interface onListDialogItemClickListener{
        void onListDialogItemClick(int position);
    }

    private Context mContext;
    private Button mBtnOk;
    private ListView mListView;
    /**
     * -1 means no row has been clicked. Only onAdapterItemClick changes this value, so calling
     * setCurrentItem alone leaves it at -1.
     */
    private int itemPosition = -1;
    private List<DeviceEntity> mDeviceList;
    private List<String> mDeviceNickNameList;
    private String[] mdeviceNickNameArray;

    private onListDialogItemClickListener mCallback;

    public ListViewDialog(Context mContext, String[] mdeviceNickNameArray,
                          List<DeviceEntity> deviceList, List<String> deviceNickNameList){
        super(mContext, R.style.BottomDialog);
        this.mContext = mContext;
        this.mDeviceList = deviceList;
        this.mdeviceNickNameArray = mdeviceNickNameArray;
        this.mDeviceNickNameList = deviceNickNameList;

        // initView must run first, because initListView sets the adapter on mListView and initView
        // is what looks that list up.
        initView();
        initListView();
    }

    private void initListView() {
        MainDeviceListAdapter adapter = new MainDeviceListAdapter(mContext, mdeviceNickNameArray,
                mDeviceList, mDeviceNickNameList);

        // Registering the dialog itself as the adapter's listener lets row clicks reach
        // onAdapterItemClick.
        adapter.setOnItemClickListener(ListViewDialog.this);
        mListView.setAdapter(adapter);
    }

    private void initView() {
        @SuppressLint("InflateParams")
        View view = View.inflate(mContext, R.layout.content_dialog, null);

        mListView = view.findViewById(R.id.lv);
        mBtnOk = view.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every OK press. The callback fires only when a row was
                // clicked and a listener has been set.
                dismiss();
                if(itemPosition == -1){
                    return;
                }

                if(mCallback != null){
                    mCallback.onListDialogItemClick(itemPosition);
                }
            }
        });
        setContentView(view);
        setCancelable(true);

        // This is read after setContentView, which attaches the view to the window's content
        // parent; the view was inflated with a null parent and has no layout params before that.
        // The width is then set to the full screen width in pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Caps the window at 60% of the screen height when the decor view's current height reaches
     * that limit; otherwise the window keeps its own height. Example: on a 2000 px tall screen the
     * limit is 1200. A 1500 px decor view gets lp.height 1200, and an 800 px one is left
     * unchanged.
     */
    private void setHeight(){
        Window window = this.getWindow();

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        int totalHeight = window.getDecorView().getHeight();
        int percentHeight = (int) (displayMetrics.heightPixels * 0.6);
        if(totalHeight >= percentHeight){
            lp.height = (int)(displayMetrics.heightPixels * 0.6);
        }

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.setAttributes(lp);
    }

    @Override
    public void create() {
        super.create();
    }

    /**
     * 获取当前选中对应的listItem的position
     */
    public int getCurrentItem() {
        // The cast assumes the list still holds the MainDeviceListAdapter set in initListView.
        MainDeviceListAdapter adapter = (MainDeviceListAdapter) mListView.getAdapter();
        return adapter.getCurrentItem();
    }

    public void notifyDataChanged(){
        if(mListView != null && mListView.getAdapter() != null){
            MainDeviceListAdapter adapter = (MainDeviceListAdapter) mListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdapterItemClick(int position) {
        //单选按钮被选中 记录对应的位置
        itemPosition = position;
        MainDeviceListAdapter adapter = (MainDeviceListAdapter) mListView.getAdapter();
        adapter.setCurrentItem(itemPosition);
        // Redraws the rows after the adapter's current item changes, so the new choice shows as
        // selected.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }

        // Runs on every focus gain, since the decor view only has a real height once it has been
        // laid out.
        setHeight();
    }

    /**
     * 设置选中的position,并显示单选按钮被选中的状态
     */
    public void setCurrentItem(int currentItem){
        MainDeviceListAdapter adapter = (MainDeviceListAdapter) mListView.getAdapter();
        // Only the adapter's current item changes. No redraw is requested here, and itemPosition
        // keeps its old value.
        adapter.setCurrentItem(currentItem);
    }

    public void setOnItemSelectedListener(onListDialogItemClickListener callback){
        this.mCallback = callback;
    }
}
