/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * There is no P2P network or camera here: only the members this app calls, with sessions that
 * never connect (see Camera).
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

    /**
     * One stream of a device: its channel and index.
     */
    public static class SStreamDef {
        public int index;
        public int channel;
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        /**
         * The request body: the channel, little endian, then 4 reserved bytes.
         */
        public static byte[] parseContent(int channel) {
            byte[] content = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
            return content;
        }
    }
}
