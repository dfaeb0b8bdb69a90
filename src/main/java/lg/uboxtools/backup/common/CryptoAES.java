/*
 * Encrypts or decrypts a whole byte array in one doFinal call, using the AES transformation named
 * by the mode string. ECB mode is initialised with the key alone, and every other mode gets the
 * same fixed IV in both directions, so a given key and mode round-trip between encrypt and
 * decrypt.
 */
package lg.uboxtools.backup.common;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAES {
	public static final String MODE_CBC_NoPadding = "AES/CBC/NoPadding";
	public static final String MODE_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";
	public static final String MODE_ECB_PKCS5Padding = "AES/ECB/PKCS5Padding";
	  
    public static byte[] encrypt(byte[] plainText, byte[] key, String mode) throws Exception
    {
    	// A null input returns null instead of throwing. Other failures surface as exceptions from
    	// Cipher, such as a key length AES rejects or NoPadding input that is not a multiple of 16
    	// bytes.
    	if (plainText == null) {
    		return null;
    	}
   	
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(mode);
        
        if (mode.equals(MODE_ECB_PKCS5Padding)) {
        	cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        } else {
		    byte[] b = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 ,0, 0, 0, 0};
		    IvParameterSpec ivspec = new IvParameterSpec(b);
		    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivspec);
        }
        
        return cipher.doFinal(plainText);
    }
     
    public static byte[] decrypt(byte[] cipherText, byte[] key, String mode) throws Exception
    {
    	if (cipherText == null) {
    		return null;
    	}
    	    	
    	SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");  
        Cipher cipher = Cipher.getInstance(mode);
        
        if (mode.equals(MODE_ECB_PKCS5Padding)) {
        	cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        } else {
		    byte[] b = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 ,0, 0, 0, 0};
		    IvParameterSpec ivspec = new IvParameterSpec(b);
		    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
        }
        
	    return cipher.doFinal(cipherText);
    }	

}
