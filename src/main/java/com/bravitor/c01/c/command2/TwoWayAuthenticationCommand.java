/*
 * Runs a two-way authentication exchange. encode packs sign data and an 8-word auth key into two
 * frames held in one 287-slot array. decode reads a version/flags byte and the trailing payload
 * from a status-1 reply. The nested AssemblyBuilder collects reply packets into a 686-slot buffer,
 * and AssemblyResult splits that buffer into certificate, signature, public key and nonce. The
 * builder is static: reset must come before append, each append advances a shared offset, and
 * build hands out the same buffer and rewinds the offset.
 */
package com.bravitor.c01.c.command2;

import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

public class TwoWayAuthenticationCommand extends BaseCommand{
    private int[] signData;
    private int[] payload2;
    private int version;
    private int flags;
    private int[] authKey;

    @Override
    public boolean decode() {
        boolean flag = super.decode();
        if(!flag){
            return flag;
        }
        try{
            if(1 == status){
                // Byte 2 splits into the version in its high nibble and flags in its low nibble;
                // e.g. 0x21 gives version 2 and flags 1.
                this.version = data[2]>>4;
                this.flags = data[2]&0x0f;
                // Everything after byte 2 is kept as payload; a reply shorter than 3 entries
                // throws, and the catch turns that into false.
                payload2 = new int[data.length - 3];
                System.arraycopy(data,3,payload2,0,payload2.length);
            }
            return true;
        }catch (Exception e){
            Logger2.error("TwoWayAuthenticationCommand.Assembly decode出错" +e.toString());
            return false;
        }
    }

    public TwoWayAuthenticationCommand() {
        super();
    }
    public void setSignData(int[] data){
        this.signData = data;
    }
    public void setAuthKey(int[] data){
        this.authKey = data;
    }

    public int[] encode() {
        /**
         * 两帧：
         * [0]=opCode|0x20, [1]=0x01, [2..255]=signData[0..253]
         * [256]=opCode|0x20, [257]=0x11, [258..]=signData[254..]
         * [279..286]=authKey[0..7]
         */
        this.data = new int[287];
        this.data[0] = opCode |0x20;
        this.data[1] = 0x01;
        // First frame: signData[0..253] fills slots 2..255, after the two header words at 0 and 1.
        System.arraycopy(signData,0,this.data,1 + 1,254);
        // The second frame starts at 256 with the same header word but 0x11 as its second word.
        this.data[256] = opCode |0x20;
        this.data[257] = 0x11;
        // signData needs at least 254 words; a 275-word signData fills slots 258..278, right up to
        // the auth key at 279.
        System.arraycopy(signData,254,this.data,258,signData.length - 254);
        // authKey needs at least 8 words; they occupy the final slots 279..286.
        System.arraycopy(authKey,0,this.data,279,8);
        return this.data;
    }


    /**
     * 将回复的多个包拼接到一个686长度的缓冲区中
     */
    public static class AssemblyBuilder {
        /**
         * These are static, so every builder and every command shares one buffer and offset, and
         * only one assembly can be in progress at a time.
         */
        private static int[] buffer ;
        private static int offset ;

        public AssemblyBuilder( ) {
        }
        /**
         * Copies each packet at the current offset; a null packet or a builder that was never
         * reset is logged and ignored. Packets whose running total passes 686 make arraycopy
         * throw, and nothing here catches it.
         */
        public static void append(int seq,int[] data) {
            if(data == null){
                Logger2.error("Assembly append data = null");
                return;
            }
            if(buffer == null){
                Logger2.error("Assembly append result = null");
                return;
            }
            int len = data.length;
            // A packet with seq 2 contributes only its first 180 entries; a shorter packet makes
            // arraycopy throw.
            if(seq == 2){//seq为2时只取180个数据
                len = 180;
            }
            System.arraycopy(data,0, buffer,offset,len);
            offset +=len;
        }

        public static void reset(){
            offset =0;
            buffer = new int[686];
        }

        public static AssemblyResult build() {
            // The offset is rewound, but the buffer is not replaced, so the result holds the same
            // array; call reset before the next assembly.
            offset =0;
            return new AssemblyResult(buffer);//686字节
        }
    }

    public int[] getPayload() {
        return payload2;
    }

    /**
     * Splits the assembled buffer in fixed order: certificate at 0..274, signature at 275..549,
     * public key at 550..677 and nonce at 678..685.
     */
    public static class AssemblyResult{
        private int[] certificate = new int[275];
        private int[] signature = new int[275];
        private int[] publicKey = new int[128];
        private int[] nonce = new int[8];
        private int[] data;

        public AssemblyResult(int[] data){
            this.data = data;
        }
        /**
         * 拆分数据
         * @return 拆分成功返回true
         */
        public boolean isValid(){
            // isValid must run before the getters; until then the getters return hex of the
            // pre-allocated, unfilled arrays rather than an empty string.
            if(data == null){
                Logger2.error("Reply certificate order,usefulData = null");
                return false;
            }
            // The length must be exactly 686; a buffer from AssemblyBuilder.reset always has this
            // length, however much was appended.
            if(data.length != 275 + 275 +128  + 8){//686 = 275+275+128+8
                Logger2.error("Reply certificate order,usefulData.length = " + data.length + " Not686");
                return false;
            }
            try{
            System.arraycopy(data,0, certificate,0,certificate.length);//certificate
            System.arraycopy(data,certificate.length, signature,0,signature.length);//sign
            System.arraycopy(data,certificate.length + signature.length,publicKey,0,publicKey.length);//publicKey
            System.arraycopy(data,certificate.length + signature.length + publicKey.length,nonce,0,nonce.length);//nonce
            return true;
            }catch (Exception e){
                Logger2.error("TwoWayAuthenticationCommand Result.decode Error");
                return false;
            }
        }

        public String getSignature() {
            if(signature == null){
                return "";
            }
            byte[] datas = ByteUtils.intsToBytes(signature);
            return ByteUtils.bytesToHex(datas);
        }
        public String getNonce() {
            if(nonce == null){
                return "";
            }
            byte[] datas = ByteUtils.intsToBytes(nonce);
            return ByteUtils.bytesToHex(datas);
        }
        public String getCertificate() {
            if(certificate == null){
                return "";
            }
            byte[] datas = ByteUtils.intsToBytes(certificate);
            return ByteUtils.bytesToHex(datas);
        }
        public String getPublicKey() {
            if(publicKey == null){
                return "";
            }
            byte[] datas = ByteUtils.intsToBytes(publicKey);
            return ByteUtils.bytesToHex(datas);
        }
    }

    public int getVersion() {
        return version;
    }

    public int getFlags() {
        return flags;
    }
}
