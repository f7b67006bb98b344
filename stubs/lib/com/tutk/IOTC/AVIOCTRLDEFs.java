/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * Only the members this app calls; the P2P network is the stand-in cameras put online (see
 * Camera), and no media flows.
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
