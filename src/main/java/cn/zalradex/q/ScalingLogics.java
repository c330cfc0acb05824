/*
 * Holds only a nested enum with two constants, FIT and CROP.
 */
package cn.zalradex.q;

public class ScalingLogics {
	 public enum ScalingLogic {
		  FIT, CROP
		 } 
}
