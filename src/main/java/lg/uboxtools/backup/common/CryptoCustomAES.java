/*
 * Adds zero padding on top of the CBC NoPadding mode: encrypt extends the input to a multiple of
 * 16 bytes with zero bytes, and decrypt strips trailing zero bytes after decrypting.
 */
package lg.uboxtools.backup.common;

public class CryptoCustomAES {

	public static byte[] encrypt(byte[] source, byte[] key) throws Exception {
    	int remnant = source.length % 16;
    	// Adds 16 - remnant bytes, so a 20-byte input becomes 32 bytes, and an input that is
    	// already a multiple of 16 still gains a full 16-byte block.
    	byte[] baExtendedSource = new byte[source.length + (16 - remnant)];
    	System.arraycopy(source, 0, baExtendedSource, 0, source.length);
    	
    	for (int i = 0; i < 16 - remnant; i++) {
    		baExtendedSource[source.length + i] = 0x00;
    	}
    	
        return CryptoAES.encrypt(baExtendedSource, key, CryptoAES.MODE_CBC_NoPadding);
	}

	public static byte[] decrypt(byte[] source, byte[] key) throws Exception {
		byte[] decryptedSource = CryptoAES.decrypt(source, key, CryptoAES.MODE_CBC_NoPadding);
		
		// Strip the trailing zero padding
    	int index = decryptedSource.length - 1;
    	for (; index >= 0; index--) {
    		if (decryptedSource[index] != 0) {
    			break;
    		}
    	}
	
        byte[] result = new byte[index + 1];
        System.arraycopy(decryptedSource, 0, result, 0, result.length);
		return result;
	}
	
}
