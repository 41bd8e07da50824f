/*
 * Builds a string of random decimal digits, each drawn on its own from a new Random.
 */
package com.lorvelix.protocol.util;

import java.util.Random;

public class RandomDigits
{
    public static String randomDigits(int digitNum)
    {
        // Zero or negative lengths give one digit. Leading zeros are kept, so a length of 4 may
        // give "0371".
        if (digitNum<=0) digitNum=1;
        StringBuilder sb=new StringBuilder();
        Random r=new Random();
        for (int i=0; i<digitNum; ++i)
        {
            sb.append(r.nextInt(10));
        }
        return sb.toString();
    }
}
