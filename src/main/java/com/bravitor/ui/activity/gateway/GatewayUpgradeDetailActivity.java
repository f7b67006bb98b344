/*
 * Builds a list of firmware parts that have a newer version available and shows them in a
 * ListView, one row per part. initView reads a gateway, a lock firmware descriptor and a lock from
 * the intent extras. It compares each part's current version with the offered one through
 * VersionUtils.isVersionLower and appends an OtaModule for every part that is behind. Gateway rows
 * take both versions from fields on the Gateway, while lock rows pair the Lock's current versions
 * with those in the firmware descriptor. The finished list goes to the inner ModuleAdapter, whose
 * rows hide publish time and file size whenever a firmware descriptor is present.
 */
package com.bravitor.ui.activity.gateway;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.OtaModule;
import com.bravitor.c01.httpresult.GetFirmwareResult;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.VersionUtils;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

public class GatewayUpgradeDetailActivity extends BaseActivity {
    /**
     * Carries both the current and the offered versions, plus info, size and publish time, for the
     * gateway's MCU, Zigbee and WiFi parts; null when only a lock is being shown.
     */
    private Gateway gateway;
    /**
     * Offered lock firmware, with one optional entry per part; whether it is null also decides the
     * header layout and which views every row hides.
     */
    private GetFirmwareResult.FirmwareData firmware;
    /**
     * Supplies the lock's current part versions that are compared against firmware; it is read
     * only inside the firmware branch.
     */
    private Lock lock;

    private ListView moduleListView;

    /**
     * Rows in display order: gateway MCU, Zigbee and WiFi first, then lock MCU, Zigbee, WiFi, TP,
     * Ble, Scu and Video; a part is added only when its current version is lower. The adapter
     * holds this same list object.
     */
    List<OtaModule> moduleList = new ArrayList<>();
    /**
     * Each field holds the last module built for its part; when both a gateway and a firmware are
     * present, the lock branch reassigns mcuModule, zigbeeModule and wifiModule, but the earlier
     * objects stay in moduleList.
     */
    OtaModule mcuModule, zigbeeModule, wifiModule, tpModule, bleModule, scuModule, videoModule;
    ModuleAdapter moduleAdapter = null;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_gateway_upgrade_detail, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        getTitleBar().setTitle(R.string.gateway_upgrade_detail_title);
        moduleListView = (ListView) this.findViewById(R.id.listview_upgrade_module);
        // With no extras at all every field stays null, no adapter or header is set, and the list
        // stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gateway = (Gateway) bundle.getSerializable("EXTRA_GATEWAY");
            firmware = (GetFirmwareResult.FirmwareData) bundle.getSerializable("EXTRA_OTA");
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");

            // With both sources missing there is nothing to list, so the screen closes after
            // showNoNetwork; a lock without firmware is not enough to continue.
            if (gateway == null && firmware == null) {
                showNoNetwork();
                finish();
                return;
            }

            //需要升级的网关的子系统(gateway存放的是需要升级的子系统的版本信息)
            if (gateway != null) {
                Logger2.warn("gateway:" + gateway.toString());

                // A part gets a row only when its installed version is lower than the offered one,
                // so equal versions produce no MCU entry.
                if (VersionUtils.isVersionLower(gateway.getMcu_ver(), gateway.getNew_mcu_ver())) {
                    mcuModule = new OtaModule();
                    mcuModule.setModule_name("MCU");
                    mcuModule.setModule_info(gateway.getMcu_info());

                    // The size string is read as a whole count of bytes and shown in kilobytes by
                    // integer division: 2048000 becomes 2000 KB, and anything under 1024 becomes 0
                    // KB. An empty or null string shows the empty_file_size text instead; the
                    // string must be a decimal integer for parseInt to succeed.
                    if (!TextUtils.isEmpty(gateway.getMcu_file_size())) {
                        int file_size = Integer.parseInt(gateway.getMcu_file_size()) / 1024;
                        mcuModule.setModule_file_size(file_size + " KB");
                    } else {
                        mcuModule.setModule_file_size(getResources().getString(R.string.empty_file_size));
                    }

                    mcuModule.setModule_publish_time(gateway.getMcu_publish_time());
                    mcuModule.setModule_ver(gateway.getMcu_ver());
                    mcuModule.setModule_new_ver(gateway.getNew_mcu_ver());
                    moduleList.add(mcuModule);
                }

                // Same steps as the MCU block, reading the Zigbee fields.
                if (VersionUtils.isVersionLower(gateway.getZb_ver(), gateway.getNew_zb_ver())) {
                    zigbeeModule = new OtaModule();
                    zigbeeModule.setModule_name("Zigbee");
                    zigbeeModule.setModule_info(gateway.getZb_info());


                    //文件的大小
                    if (!TextUtils.isEmpty(gateway.getZb_file_size())) {
                        int file_size = Integer.parseInt(gateway.getZb_file_size()) / 1024;
                        zigbeeModule.setModule_file_size(file_size + " KB");
                    } else {
                        zigbeeModule.setModule_file_size(getResources().getString(R.string.empty_file_size));
                    }

                    zigbeeModule.setModule_publish_time(gateway.getZb_publish_time());
                    zigbeeModule.setModule_ver(gateway.getZb_ver());
                    zigbeeModule.setModule_new_ver(gateway.getNew_zb_ver());
                    moduleList.add(zigbeeModule);
                }


                // Same steps again for the WiFi fields; the three gateway checks are independent,
                // so the gateway contributes anywhere from zero to three rows.
                if (VersionUtils.isVersionLower(gateway.getWifi_ver(), gateway.getNew_wifi_ver())) {
                    wifiModule = new OtaModule();
                    wifiModule.setModule_name("WiFi");
                    wifiModule.setModule_info(gateway.getWifi_info());
                    //文件的大小
                    if (!TextUtils.isEmpty(gateway.getWifi_file_size())) {
                        int file_size = Integer.parseInt(gateway.getWifi_file_size()) / 1024;
                        wifiModule.setModule_file_size(file_size + " KB");
                    } else {
                        wifiModule.setModule_file_size(getResources().getString(R.string.empty_file_size));
                    }

                    wifiModule.setModule_publish_time(gateway.getWifi_publish_time());
                    wifiModule.setModule_ver(gateway.getWifi_ver());
                    wifiModule.setModule_new_ver(gateway.getNew_wifi_ver());
                    moduleList.add(wifiModule);
                }
            }

            //需要升级的锁
            if (firmware != null) {

                Logger2.warn("device ota update!");

                // A part missing from the firmware descriptor is skipped outright; otherwise the
                // lock's stored version is the current side of the comparison.
                if (firmware.getMcu() != null) {
                    if (VersionUtils.isVersionLower(lock.getSw_ver(), firmware.getMcu().getVersion())) {
                        mcuModule = new OtaModule();
                        mcuModule.setModule_name("MCU");

                        // Info falls back to an empty string, so the row's info text is blank
                        // instead of coming from a null.
                        if (!TextUtils.isEmpty(firmware.getMcu().getInfo())) {
                            mcuModule.setModule_info(firmware.getMcu().getInfo());
                        } else {
                            mcuModule.setModule_info("");
                        }

                        // Lock firmware rows carry no size or publish time; both stay empty and
                        // the adapter hides their views because firmware is non-null.
                        mcuModule.setModule_file_size("");

                        mcuModule.setModule_publish_time("");
                        mcuModule.setModule_ver(lock.getSw_ver());
                        mcuModule.setModule_new_ver(firmware.getMcu().getVersion());
                        moduleList.add(mcuModule);
                    }
                }

                if (firmware.getZigBee() != null) {
                    if (VersionUtils.isVersionLower(lock.getZb_ver(), firmware.getZigBee().getVersion())) {
                        zigbeeModule = new OtaModule();
                        zigbeeModule.setModule_name("Zigbee");

                        if (!TextUtils.isEmpty(firmware.getZigBee().getInfo())) {
                            zigbeeModule.setModule_info(firmware.getZigBee().getInfo());
                        } else {
                            zigbeeModule.setModule_info("");
                        }

                        zigbeeModule.setModule_file_size("");

                        zigbeeModule.setModule_publish_time("");
                        zigbeeModule.setModule_ver(lock.getZb_ver());
                        zigbeeModule.setModule_new_ver(firmware.getZigBee().getVersion());
                        moduleList.add(zigbeeModule);
                    }
                }

                if (firmware.getWifi() != null) {
                    if (VersionUtils.isVersionLower(lock.getWifi_ver(), firmware.getWifi().getVersion())) {
                        wifiModule = new OtaModule();
                        wifiModule.setModule_name("WiFi");

                        if (!TextUtils.isEmpty(firmware.getWifi().getInfo())) {
                            wifiModule.setModule_info(firmware.getWifi().getInfo());
                        } else {
                            wifiModule.setModule_info("");
                        }

                        wifiModule.setModule_file_size("");

                        wifiModule.setModule_publish_time("");
                        wifiModule.setModule_ver(lock.getWifi_ver());
                        wifiModule.setModule_new_ver(firmware.getWifi().getVersion());
                        moduleList.add(wifiModule);
                    }
                }

                // TP, Ble, Scu and Video follow the MCU pattern, each compared against its own
                // Lock getter: getTp_ver, getBle_ver, getSc_ver and getVid_ver.
                if (firmware.getTp() != null) {
                    if (VersionUtils.isVersionLower(lock.getTp_ver(), firmware.getTp().getVersion())) {
                        tpModule = new OtaModule();
                        tpModule.setModule_name("TP");

                        if (!TextUtils.isEmpty(firmware.getTp().getInfo())) {
                            tpModule.setModule_info(firmware.getTp().getInfo());
                        } else {
                            tpModule.setModule_info("");
                        }

                        tpModule.setModule_file_size("");

                        tpModule.setModule_publish_time("");
                        tpModule.setModule_ver(lock.getTp_ver());
                        tpModule.setModule_new_ver(firmware.getTp().getVersion());
                        moduleList.add(tpModule);
                    }
                }

                if (firmware.getBle() != null) {
                    if (VersionUtils.isVersionLower(lock.getBle_ver(), firmware.getBle().getVersion())) {
                        bleModule = new OtaModule();
                        bleModule.setModule_name("Ble");

                        if (!TextUtils.isEmpty(firmware.getBle().getInfo())) {
                            bleModule.setModule_info(firmware.getBle().getInfo());
                        } else {
                            bleModule.setModule_info("");
                        }

                        bleModule.setModule_file_size("");

                        bleModule.setModule_publish_time("");
                        bleModule.setModule_ver(lock.getBle_ver());
                        bleModule.setModule_new_ver(firmware.getBle().getVersion());
                        moduleList.add(bleModule);
                    }
                }

                if (firmware.getSecurityChip() != null) {
                    if (VersionUtils.isVersionLower(lock.getSc_ver(), firmware.getSecurityChip().getVersion())) {
                        scuModule = new OtaModule();
                        scuModule.setModule_name("Scu");

                        if (!TextUtils.isEmpty(firmware.getSecurityChip().getInfo())) {
                            scuModule.setModule_info(firmware.getSecurityChip().getInfo());
                        } else {
                            scuModule.setModule_info("");
                        }

                        scuModule.setModule_file_size("");

                        scuModule.setModule_publish_time("");
                        scuModule.setModule_ver(lock.getSc_ver());
                        scuModule.setModule_new_ver(firmware.getSecurityChip().getVersion());
                        moduleList.add(scuModule);
                    }
                }

                if (firmware.getVideo() != null) {
                    if (VersionUtils.isVersionLower(lock.getVid_ver(), firmware.getVideo().getVersion())) {
                        videoModule = new OtaModule();
                        videoModule.setModule_name("Video");

                        if (!TextUtils.isEmpty(firmware.getVideo().getInfo())) {
                            videoModule.setModule_info(firmware.getVideo().getInfo());
                        } else {
                            videoModule.setModule_info("");
                        }

                        videoModule.setModule_file_size("");

                        videoModule.setModule_publish_time("");
                        videoModule.setModule_ver(lock.getVid_ver());
                        videoModule.setModule_new_ver(firmware.getVideo().getVersion());
                        moduleList.add(videoModule);
                    }
                }
            }

            // The adapter is built only when extras existed and the early finish did not happen;
            // setModules then passes the same list again, which only triggers
            // notifyDataSetChanged.
            moduleAdapter = new ModuleAdapter(moduleList);
            moduleListView.setAdapter(moduleAdapter);

            Logger2.warn("moduleList：" + moduleList.size());
            moduleAdapter.setModules(moduleList);
        }

        // Firmware takes precedence: when both sources were supplied, the lock header is shown and
        // the gateway header is not. The header sits above the adapter's rows without shifting
        // adapter positions.
        if (firmware != null) {
            View headerView = View.inflate(GatewayUpgradeDetailActivity.this, R.layout.header_upgrade_lock_info, null);
            moduleListView.addHeaderView(headerView);
        } else if (gateway != null) {
            View headerView = View.inflate(GatewayUpgradeDetailActivity.this, R.layout.header_upgrade_gateway_info, null);
            moduleListView.addHeaderView(headerView);
        }
    }

    /**
     * Binds OtaModule rows to item_module_ota views and reads the activity's firmware field to
     * decide which views to hide.
     */
    public class ModuleAdapter extends BaseAdapter {

        private List<OtaModule> modules;

        public ModuleAdapter(List<OtaModule> modules) {
            this.modules = modules;
        }

        /**
         * Replaces the backing list reference and asks the ListView to redraw.
         */
        public void setModules(List<OtaModule> modules) {
            this.modules = modules;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            // A null list counts as empty, so getView is never called for any position.
            return modules == null ? 0 : modules.size();
        }

        public OtaModule getItem(int position) {
            return modules == null ? null : modules.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when convertView is non-null, taking its TextViews from the holder
         * stored as its tag, and inflates a fresh row otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ModuleViewHolder holder = null;
            if (convertView == null) {
                holder = new ModuleViewHolder();
                view = View.inflate(GatewayUpgradeDetailActivity.this, R.layout.item_module_ota, null);

                holder.nameView = (TextView) view.findViewById(R.id.text_name);
                holder.versionView = (TextView) view.findViewById(R.id.text_version);
                holder.publishTimeView = (TextView) view.findViewById(R.id.text_publish_time);
                holder.fileSizeView = (TextView) view.findViewById(R.id.text_file_size);
                holder.infoView = (TextView) view.findViewById(R.id.text_info);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ModuleViewHolder) view.getTag();
            }

            OtaModule module = getItem(position);
            if (null != module) {
                // Hidden views are never made visible again; this works because firmware does not
                // change after initView, so every recycled row is in the same state.
                if (firmware != null) {
                    holder.publishTimeView.setVisibility(View.GONE);
                    holder.fileSizeView.setVisibility(View.GONE);
                }

                Logger2.warn("module:" + module.toString());
                holder.nameView.setText(module.getModule_name());
                // The version line uses the version_from_to format, with the current version first
                // and the offered one second.
                holder.versionView.setText(getString(R.string.version_from_to, module.getModule_ver(), module.getModule_new_ver()));
                holder.publishTimeView.setText(module.getModule_publish_time());
                holder.fileSizeView.setText(getString(R.string.file_size, module.getModule_file_size()));
                holder.infoView.setText(module.getModule_info());
            }
            return view;
        }
    }

    /**
     * Caches the five TextViews of one row so that recycled rows skip findViewById.
     */
    class ModuleViewHolder {
        TextView nameView;
        TextView versionView;
        TextView publishTimeView;
        TextView fileSizeView;
        TextView infoView;
    }
}
