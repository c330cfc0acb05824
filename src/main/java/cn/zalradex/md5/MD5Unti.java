/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex form.
 */
package cn.zalradex.md5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具：文件缓存名和注册/找回密码的签名都用它
 */
public class MD5Unti {

	public static class MD5Util {
		private static final char[] HEX = "0123456789abcdef".toCharArray();

		/**
		 * 字符串（UTF-8）的MD5，32位小写十六进制，和服务端PHP的md5()一致
		 */
		public static String MD5(String s) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
				char[] out = new char[digest.length * 2];
				for (int i = 0; i < digest.length; i++) {
					// Each of the 16 digest bytes becomes two characters. Masking after the shift
					// drops the sign extension: byte 0xA7 shifts to -6, and & 0x0f turns that into
					// 10, giving 'a', then '7' from the low half.
					out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
					out[i * 2 + 1] = HEX[digest[i] & 0x0f];
				}
				return new String(out);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
