/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, or an empty
 * string if the algorithm or encoding is not available.
 */
package org.lanvavo.dingwork.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public String getMD5Str(String str){
        MessageDigest digest=null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // A null str throws NullPointerException here, and the catch below does not handle it.
            digest.update(str.getBytes("UTF-8"));
            byte messageDigest[]=digest.digest();
            StringBuffer MD5StringBuffer=new StringBuffer();
            for(int i=0;i<messageDigest.length;i++){
                // Masking with 0xFF maps each byte to 0 to 255; values under 16 give one hex digit
                // and get a leading "0", so byte 0x0A becomes "0a" and every byte yields two
                // characters.
                if(Integer.toHexString(0xFF & messageDigest[i]).length()==1)
                    MD5StringBuffer.append("0").append(
                            Integer.toHexString(0xFF & messageDigest[i]));
                else
                    MD5StringBuffer.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return MD5StringBuffer.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return "";
    }
}
