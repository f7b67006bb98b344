/*
 * ApiError response whose data groups seven Firmware entries, one per field, inside a Serializable
 * holder.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.Firmware;

import java.io.Serializable;

public class GetFirmwareResult extends ApiError {

    private FirmwareData data;

    public FirmwareData getData() {
        return data;
    }

    /**
     * Java serialization of this holder also writes each non-null Firmware field, so those objects
     * must be serializable at runtime.
     */
    public static class FirmwareData implements Serializable {

        private Firmware ble;

        private Firmware mcu;

        private Firmware scu;

        private Firmware tp;

        private Firmware vid;

        private Firmware wifi;

        private Firmware zb;

        public Firmware getBle() {
            return ble;
        }

        public Firmware getMcu() {
            return mcu;
        }

        /**
         * Getter names differ from fields here: getSecurityChip returns scu, getVideo returns vid
         * and getZigBee returns zb, so renaming a field means updating its getter.
         */
        public Firmware getSecurityChip() {
            return scu;
        }

        public Firmware getTp() {
            return tp;
        }

        public Firmware getVideo() {
            return vid;
        }

        public Firmware getWifi() {
            return wifi;
        }

        public Firmware getZigBee() {
            return zb;
        }
    }
}
