/*
 * Builds a sequence id from the decimal text of a random number from 0 to 9998.
 */
package com.elnolor.ecosphere.purifier3;

import java.util.Random;

public class CommunicationUtil {

    public static String getSequenceId(){
        int sequence=new Random().nextInt(9999);
        if (sequence<0){
            sequence=-sequence;
        }
        return String.valueOf(sequence);
    }
}
