/*
 * Exposes native AAC encoding methods from the aac-encoder library, loaded at class
 * initialization.
 */
package cn.zalradex.audio;

public class AACEncoder {
	static{
		System.loadLibrary("aac-encoder");
	}
	
	public native void init(int sampleRate,int channelNo,int bitRate,int sampleSize,String OutPath);
	public native void encode(byte[] data);
	public native void uninit();
}
