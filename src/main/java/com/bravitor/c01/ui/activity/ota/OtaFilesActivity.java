/*
 * Lists the firmware files in the OTA directory and lets the user pick one to start an update for
 * the lock passed in the intent. initContent reads the lock and the mode, makes sure the directory
 * exists, sets up the title bar and the adapter, then fills the list once through loadOtaFiles.
 * Pull-to-refresh does not scan the directory again. A tap on a row checks that Bluetooth and
 * location are ready. Then, depending on the mode, it opens the single-file update screen or the
 * custom update screen with one path per firmware part, and closes this screen.
 */
package com.bravitor.c01.ui.activity.ota;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.lock.ui.activity.ota.CustomOtaActivity;
import com.bravitor.c01.ui.base.BasePullRefreshListViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OtaFilesActivity extends BasePullRefreshListViewActivity{
    private FileListAdapter adapter;
    /**
     * The directory that is scanned, and the prefix of every path passed on; the click handler
     * builds each path as this value, "/" and the file name.
     */
    private String filePath = FileUtil2.otaDir;
    private Lock lock;
    /**
     * 1 opens the single-file update for the tapped file and 2 collects paths for all parts. Any
     * other value, including the 0 that getInt returns when the key is absent, only closes the
     * screen on a tap.
     */
    private int mode;

    @Override
    public boolean hasTitleBar(){
        return true;
    }

    @Override
    protected void initContent( View root ){
        Bundle extras = getIntent().getExtras();
        if( extras != null ){
            lock = ( Lock ) extras.getSerializable( "EXTRA_LOCK" );
            // Extras without a lock end the activity before the list is built; with no extras at
            // all the lock stays null and setup continues.
            if( lock == null ){
                finish();
                return;
            }
            mode = extras.getInt( "CUSTOM_OTA_MODE" );
        }
        File file = new File( filePath );
        // mkdir creates only the last path level, so if a parent directory is missing the
        // directory stays absent and loadOtaFiles returns -1.
        if( !file.exists() ){
            file.mkdir();
        }

        TitleBar titleBar = getTitleBar();
        titleBar.setTitle( "选择文件" );
        titleBar.setStyle( 1 );

        adapter = new FileListAdapter( this );
        listView.setAdapter( adapter );

        loadOtaFiles();
    }

    @Override
    protected void onLoadData( boolean loadMore ){
        // Pull-to-refresh only stops the spinner. The file list is loaded once, from initContent.
        finishRefresh();
    }

    /**
     * Returns 0 on success, -1 when the directory is missing, -2 when it cannot be read and -3
     * when no file qualified; initContent does not use the code. Only readable regular files with
     * the extension "bin" or "efm8" are added, and subdirectories and other files are skipped.
     */
    private int loadOtaFiles(){
        int rs = 0;

        File file = new File( filePath );
        if( !file.exists() ){
            Log.e( "zhf", filePath + ":No such file or directory" );
            rs = -1;
        }else if( !file.canRead() ){
            Log.e( "zhf", ":No permission to open " + filePath );
            rs = -2;
        }else{
            File[] files = file.listFiles();
            Log.i( "zhf", "List files under " + filePath + ":" );
            for( File currentFile : files ){
                if( currentFile.isFile() ){
                    if( !currentFile.canRead() ){
                        Log.w( "zhf", ":No permission to read file " + filePath + ",skipped!" );
                    }else{
                        String suffix = FileUtil2.getFileExtension( currentFile.getName() );
                        if( suffix.equals( "bin" ) || suffix.equals( "efm8" ) ){
                            Log.i( "zhf", "add file: " + currentFile.getName() + " size: " + currentFile.length() );
                            adapter.addFile( currentFile.getName(), currentFile.length() );
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            // The adapter starts empty in initContent, so a zero count means no file in this scan
            // qualified; the toast names the directory.
            if( adapter.getCount() == 0 ){
                showToast( filePath + " is empty" );
                rs = -3;
            }
        }

        return rs;
    }

    private class FileListAdapter extends BaseAdapter implements View.OnClickListener{
        private LayoutInflater mInflater;
        /**
         * One map per row with the keys "filename" and "filesize"; the size is stored as
         * ready-made text.
         */
        private ArrayList<HashMap<String, Object>> items;

        public FileListAdapter( Context context ){
            this.mInflater = LayoutInflater.from( context );
            items = new ArrayList<>();
        }

        void addFile( String filename, long fileSize ){
            HashMap files = new HashMap();
            files.put( "filename", filename );
            // A length of 2048 is stored as "2048 bytes", and getView shows that string unchanged.
            files.put( "filesize", String.valueOf( fileSize ) + " bytes" );
            items.add( files );
        }

        @Override
        public int getCount(){
            return items.size();
        }

        @Override
        public boolean areAllItemsEnabled(){
            return false;
        }

        @Override
        public Object getItem( int position ){
            return getFileInfo( position );
        }

        public HashMap<String, Object> getFileInfo( int position ){
            return items.get( position );
        }

        @Override
        public long getItemId( int position ){
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ){
            OtaFilesActivity.FileListAdapter.ViewHolder holder;
            if( convertView == null ){
                holder = new OtaFilesActivity.FileListAdapter.ViewHolder();
                convertView = mInflater.inflate( R.layout.item_file_list, null );
                // The listener is attached only when a row is inflated, and recycled views keep
                // it; onClick reacts only if the root of the row layout has the id ll_file.
                convertView.setOnClickListener( this );
                holder.fileNameView = ( TextView ) convertView.findViewById( R.id.filename );
                holder.fileSizeView = ( TextView ) convertView.findViewById( R.id.filesize );
                convertView.setTag( holder );
            }else{
                holder = ( OtaFilesActivity.FileListAdapter.ViewHolder ) convertView.getTag();
            }

            HashMap<String, Object> fileInfo = items.get( position );
            if( fileInfo != null ){
                // The row's map is stored as a keyed tag on every bind, so after recycling onClick
                // reads the file now shown, not the one the view was first inflated for.
                convertView.setTag( R.id.ll_file, fileInfo );
                String filename = ( String ) fileInfo.get( "filename" );
                String filesize = ( String ) fileInfo.get( "filesize" );
                holder.fileNameView.setText( filename );
                holder.fileSizeView.setText( filesize );
            }

            return convertView;
        }

        @Override
        public void onClick( View v ){
            switch( v.getId() ){
                case R.id.ll_file:{
                    // Both checks show a toast and return with the screen still open; the activity
                    // finishes only after they pass.
                    if( !BleUtils.isBluetoothEnabled() ){
                        showToast( R.string.please_turn_on_ble );
                        return;
                    }

                    if( !LocationUtil.isLocationReady() ){
                        showToast( R.string.please_allow_gps_permission );
                        return;
                    }

                    if( mode == 1 ){
                        // Uses only the tapped file, and passes it as the MCU path.
                        HashMap<String, Object> fileInfo = ( HashMap<String, Object> ) v.getTag( R.id.ll_file );
                        String fileName = ( String ) fileInfo.get( "filename" );
                        String filePath = OtaFilesActivity.this.filePath + "/" + fileName;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable( "EXTRA_LOCK", lock );
                        bundle.putString( "EXTRA_FILEPATH_MCU", filePath );
                        openActivity( OtaUpdateActivity.class, bundle );
                    }else if( mode == 2 ){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable( "EXTRA_LOCK", lock );
                        // pick each firmware part by the keyword in its file name
                        for( int i = 0; i < getCount(); i++ ){
                            HashMap<String, Object> fileInfo = getFileInfo( i );
                            String fileName = ( String ) fileInfo.get( "filename" );
                            String filePath = OtaFilesActivity.this.filePath + "/" + fileName;
                            // Every listed file is checked, not just the tapped one, and the first
                            // keyword that matches wins in the order mcu, touch, ble, so
                            // "ble_mcu.bin" becomes the MCU path. A later file with the same
                            // keyword replaces an earlier one, and a part with no matching file
                            // gets no key.
                            if( fileName.toLowerCase().contains( "mcu" ) ){
                                bundle.putString( "EXTRA_FILEPATH_MCU", filePath );
                            }else if( fileName.toLowerCase().contains( "touch" ) ){
                                bundle.putString( "EXTRA_FILEPATH_TP", filePath );
                            }else if( fileName.toLowerCase().contains( "ble" ) ){
                                bundle.putString( "EXTRA_FILEPATH_BLE", filePath );
                            }
                        }
                        openActivity( CustomOtaActivity.class, bundle );
                    }
                    // Runs for every mode once the checks pass, so this screen closes even when no
                    // update screen was opened.
                    finish();
                }
                break;
                default:
                    break;
            }
        }

        public final class ViewHolder{
            public TextView fileNameView;
            public TextView fileSizeView;
        }
    }
}
