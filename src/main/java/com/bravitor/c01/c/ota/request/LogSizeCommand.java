/*
 * Queries log size. encode sends a two-word frame with the type and opcode in the header and the
 * requested size second. On a status-1 reply, decode reads the reported size from data[1].
 */
package com.bravitor.c01.c.ota.request;

import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.util.Logger2;

public class LogSizeCommand extends BaseCommand{
    private int requestedSize;
    private int size;
    public LogSizeCommand() {
        super();
    }

    @Override
    public boolean decode() {
        boolean flag = super.decode();
        if(!flag){
            return flag;
        }
        try{
            // Any status other than 1 resets size to 0 and makes decode return false.
            if(this.status == 1){
                this.size = data[1];
                return true;
            }else{
                this.size = 0;
                return false;
            }
        }catch (Exception e){
            // A reply with fewer than 2 entries throws on data[1] and ends here as false.
            Logger2.error("loggetsize 解析出错" +e.toString());
            return false;
        }
    }

    public void setRequestedSize(int size) {
        this.requestedSize = size;
    }

    public int[] encode() {
        this.data = new int[2];
        data[0] = (this.type) << 5 | this.opCode;
        data[1] = this.requestedSize;
        return data;
    }
    public int getSize(){
        return size;
    }
}
