/*
 * Runs the parent decode, then, if that succeeds and status is 1, reads an audio type from value 2
 * and hands it back from encodeWithSerial.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.Logger2;

public class AudioCommand extends SetFirmwareCommand {
    
    private int audioType;

    @Override
    public boolean decode(){
        boolean result = super.decode();
        if (!result){
            return result;
        }

        try {

            // Other statuses leave audioType at its last value, which is 0 before any decode.
            if (status == 1){
                audioType = data[2];
            }

            return true;

        } catch (Exception e){
            Logger2.error("SetAudioCommand parsing error" + e.toString());
        }

        return false;
    }

    public int encodeWithSerial(){
        return audioType;
    }
}
