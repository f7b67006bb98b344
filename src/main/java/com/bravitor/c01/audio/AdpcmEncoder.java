/*
 * Compresses little-endian 16-bit PCM into 4-bit ADPCM codes packed two per byte. encode turns
 * each byte pair into a signed sample and feeds it to one fresh StateEncoder. That encoder carries
 * the running prediction and step index from sample to sample. Consecutive codes are then packed
 * into bytes.
 */
package com.bravitor.c01.audio;

public class AdpcmEncoder {

    public static synchronized byte[] encode(byte[] pcmData){
        // Lengths are in bytes: n input bytes hold n/2 samples and give n/4 output bytes, so 10
        // bytes give 5 codes but only 2 bytes, and the fifth code is dropped.
        int pcm16Length = pcmData.length / 2;
        int adpcmLength = pcmData.length/4;
        // Holds one 4-bit code per sample, not sample values.
        byte[] pcm16 = new byte[pcm16Length];


        StateEncoder stateEncoder = new StateEncoder();
        // The high byte is sign-extended, which makes the sample signed: bytes 0xFF, 0xFF give (-1
        // << 8) + 255 = -1.
        for (int i = 0; i < pcm16Length; i++) {
            // little-endian 16-bit sample: the low byte is unsigned
            pcm16[i] = stateEncoder.encodeSample((pcmData[i*2+1]<<8)+(pcmData[i*2]&0xFF));
        }

        byte[] adpcm = new byte[adpcmLength];
        for (int i = 0; i < adpcmLength; i++) {
            // The earlier sample goes in the low nibble and the later one in the high nibble, so
            // codes 0x3 then 0xA pack to 0xA3.
            adpcm[i] = (byte)((pcm16[2*i+1]<<4)|(pcm16[2*i]&0x0F));
        }

        return adpcm;
    }





    /**
     * Predictor state for a single stream; a new instance starts at prediction 0 and index 0, so
     * one stream's samples must pass through the same instance, in order.
     */
    public static class StateEncoder{

        /**
         * 89 step sizes, looked up through index, which encodeSample clamps to 0..88.
         */
        private static final int[] STEP_SIZE_TABLE = new int[]
                { 7,  8,  9,  10,  11,  12,  13,  14,
                    16,  17,  19,  21,  23,  25,  28,  31,
                    34,  37,  41,  45,  50,  55,  60,  66,
                    73,  80,  88,  97,  107,  118,  130,  143,
                    157,  173,  190,  209,  230,  253,  279,  307,
                    337,  371,  408,  449,  494,  544,  598,  658,
                    724,  796,  876,  963,  1060,  1166,  1282,  1411,
                    1552,  1707,  1878,  2066,  2272,  2499,  2749,  3024,
                    3327,  3660,  4026,  4428,  4871,  5358,  5894,  6484,
                    7132,  7845,  8630,  9493,  10442,  11487,  12635,  13899,
                    15289,  16818,  18500,  20350,  22385,  24623,  27086,  29794,
                    32767
        };


        /**
         * Index change per code, looked up with the sign bit included: magnitudes 0 to 3 step down
         * by 1, and 4 to 7 step up by 2, 4, 6 or 8.
         */
        private static final byte[] INDEX_TABLE = new byte[]
                {-1, -1, -1, -1, 2, 4, 6, 8,
                        -1, -1, -1, -1, 2, 4, 6, 8,
        };

        //当前量化步长数组索引
        private byte index = 0;
        //上一个预测的PCM值
        private int predicted_val = 0;

        public StateEncoder(){
            index = 0;
            predicted_val = 0;
        }


        /**
         * Splits the gap to the prediction into a sign bit (0x08) and three magnitude bits tested
         * against step, step/2 and step/4, then moves the prediction by the rebuilt amount. From
         * fresh state, 100 gives step 7, bits 4, 2 and 1, prediction 11, index 8 and code 7.
         */
        public byte encodeSample(int pcm16){
            byte ad_pcm4;

            int step_val = STEP_SIZE_TABLE[index];

            int diff;
            if(pcm16 < predicted_val){
                diff = predicted_val - pcm16;
                ad_pcm4 = 0x08;

            }else{
                diff = pcm16 - predicted_val;
                ad_pcm4 = 0x00;
            }

            //求取最低三位到高第一位
            //计算最大位为1的diff与step的差值
            int deta_pcm = step_val >> 3;

            // The rebuilt change starts at step/8 and gains step, step/2 and step/4 for each bit
            // set, so with step 16 a code of 5 rebuilds 2 + 16 + 4 = 22.
            if(diff >= step_val){
                ad_pcm4 |= 0x04;
                deta_pcm += step_val;
                diff -= step_val;
            }

            int step_val1 = step_val >> 1;

            if(diff >= step_val1){
                ad_pcm4 |= 0x02;
                deta_pcm += step_val1;
                diff -= step_val1;
            }

            int step_val2 = step_val1 >> 1;
            if(diff >= step_val2){
                ad_pcm4 |= 0x01;
                deta_pcm += step_val2;
            }

            //判断符号位
            if((ad_pcm4 & 0x08) > 0){
                predicted_val -= deta_pcm;
            }else{
                predicted_val += deta_pcm;
            }

            // Clamping keeps the prediction in the signed 16-bit range.
            if(predicted_val > 32767){
                predicted_val = 32767;
            }else if(predicted_val < -32768){
                predicted_val = -32768;
            }

            // index is a byte, and the clamp right after keeps it a valid position in the step
            // table.
            index += INDEX_TABLE[ad_pcm4];

            if(index < 0){
                index = 0;
            }else if(index > 88){
                index = 88;
            }

            ad_pcm4 &= 0x0F;

            return ad_pcm4;
        }
    }










}
