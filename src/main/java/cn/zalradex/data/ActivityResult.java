/*
 * Turns the result of a camera shot or an album pick into the next navigation step. The owning
 * screen builds an ActivityResult with its context, its own CLASS_NAME and a working directory,
 * then passes a finished activity's request code, result code and Intent to execResult. That
 * method ignores anything but RESULT_OK and branches first on the request code, then on the stored
 * class name. Each branch fills a Bundle with the keys the next screen reads and hands it to a new
 * GOTO, whose go() is called at once. Class names not listed in a switch get no navigation.
 */
package cn.zalradex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ActivityResult{
	
	private static final String TAG = "ActivityResult";
	private Context mContext;
	/**
	 * Screen this helper works for; execResult switches on it to choose the keys, the from code
	 * and the next screen (GETPHOTO or CROPIMAGE).
	 */
	private ModeType.CLASS_NAME mClassName;
	private ModeType.CLASS_NAME mFromClassName;
	private ModeType.GOTO_TYPE mType;
	/**
	 * Only read by the HOME cases, where it picks the from code; only the poptype constructor sets
	 * it, so HOME callers need that constructor.
	 */
	private ModeType.POPMENU_BUTTON_TYPE popType;
	/**
	 * Request codes execResult compares against; a result whose request code is neither 100 nor 99
	 * does nothing.
	 */
	private final int GET_IMAGE_VIA_CAMERA =100;
	private final int GET_IMAGE_VIA_ALBUM =99;
	private Bundle bundle=null;
	/**
	 * Passed on as Dir; the camera crop cases append current.jpg straight onto it, so it must end
	 * with a separator, e.g. /a/b/ gives /a/b/current.jpg.
	 */
	private String mDir=null;
	/**
	 * Only the LISTGALLERY cases write here; the extra constructor replaces it with the caller's
	 * Bundle, so from, Dir and File land in that same object and stay there across calls.
	 */
	private Bundle extraInfo = new Bundle();
	private ToastNotice notice;
	
	/**
	 * Sets nothing; execResult reads mContext and mClassName, so a working instance comes from one
	 * of the other constructors.
	 */
	public ActivityResult(){}
	public ActivityResult(Context ctx,ModeType.CLASS_NAME classname,String dir){
		mContext = ctx;
		mClassName = classname;
		mDir = dir;
	}
	
	public ActivityResult(Context ctx,ModeType.CLASS_NAME classname,String dir,Bundle extra){
		mContext = ctx;
		mClassName = classname;
		mDir = dir;
		extraInfo = extra;
	}
	
	public ActivityResult(Context ctx,ModeType.CLASS_NAME classname,String dir,ModeType.POPMENU_BUTTON_TYPE poptype){
		mContext = ctx;
		mClassName = classname;
		mDir = dir;
		popType = poptype;
	}
	/**
	 * Pairs each request code with a source screen to decide which keys to send and where to go;
	 * data is only read for album picks.
	 */
	public void execResult(int requestCode, int resultCode, Intent data){
        // Cancelled or failed results fall through with no navigation and no notice.
        if(resultCode == android.app.Activity.RESULT_OK){
        	// A fresh Bundle per call, so keys from an earlier result never reach this one;
        	// LISTGALLERY uses the extraInfo field instead.
        	Bundle args = new Bundle();
        	GOTO  gotoAction = new GOTO();
        	// Camera branch: no path is taken from data, so GETPHOTO targets get only Dir and a
        	// from code, and crop targets read the photo at mDir plus current.jpg.
        	if (requestCode == GET_IMAGE_VIA_CAMERA) { 
                switch (mClassName){
	              	case LISTMSG:
	              		 args.putString("Dir", mDir);
	                     args.putInt("from", 1);
	                     // The camera branch has no thumbnail path, so thumbFile is set to null.
	                     args.putString("thumbFile", null);
	                     gotoAction = new GOTO(mContext,
	        						ModeType.CLASS_NAME.LISTMSG,
	        						ModeType.CLASS_NAME.GETPHOTO,
	        						ModeType.GOTO_TYPE.IN,
	        						args);
	        			gotoAction.go();
	        			break;
	              	case LISTGALLERY:
	              		// Goes into extraInfo so any values the caller supplied through the extra
	              		// constructor travel along with from and Dir.
	              		extraInfo.putInt("from", 2);
	              		extraInfo.putString("Dir", mDir);
	              		Log.i(TAG,"到这里来了....mDir----" + mDir);
	              		gotoAction = new GOTO(mContext,ModeType.CLASS_NAME.LISTGALLERY,
        						ModeType.CLASS_NAME.GETPHOTO,
        						ModeType.GOTO_TYPE.IN,
        						extraInfo);
	              		gotoAction.go();
	              		break;
	              	case SETTING:
	              		// Settings crop from a camera shot: scaled, 4:3 ratio, from 1.
	              		args.putInt("from", 1);
	              		args.putBoolean("scale", true);
	                    args.putInt("aspectX", 4);
	                    args.putInt("aspectY", 3);
	            		args.putString("image-path", mDir + "current.jpg");
	            		args.putString("Dir", mDir);	
	            		gotoAction = new GOTO(mContext,
	            				ModeType.CLASS_NAME.SETTING, 
	    						ModeType.CLASS_NAME.CROPIMAGE,
	    						ModeType.GOTO_TYPE.IN,
	    						args);
	            		gotoAction.go();
	            		break;
	              	case HOME:
	              		args.putBoolean("scale", true);
	                    args.putInt("aspectX", 1);
	                    args.putInt("aspectY", 1);
	            		args.putString("image-path", mDir + "current.jpg");
	            		args.putString("Dir", mDir);	
	              		 // CHANGE_USERHEAD maps to from 3; CHANGE_BLOGHEAD and every other pop
	              		 // type map to from 2. For example, a user-head camera shot sends from 3,
	              		 // aspect 1:1 and image-path mDir + current.jpg.
	              		 switch(popType){
	              		 case CHANGE_USERHEAD:
	              			args.putInt("from", 3);
	              			break;
	              		 case CHANGE_BLOGHEAD:
	              			args.putInt("from", 2);
	              			break;
	              		 default:
	              			args.putInt("from", 2);
	              			 break;
	              	 }
	              	 gotoAction = new GOTO(mContext,
	  						ModeType.CLASS_NAME.HOME,
	  						ModeType.CLASS_NAME.CROPIMAGE,
	  						ModeType.GOTO_TYPE.IN,
	  						args);
	              	 gotoAction.go();
	              	 break;
	              	 
	              	// The from codes sent to GETPHOTO differ per caller: LISTMSG 1, LISTGALLERY 2,
	              	// ADDDIARY 3, ADDBBS 4, JOINHUODONG 6, EDITDIARY 7.
	              	case ADDDIARY:
	              		args.putString("Dir", mDir);
	              		args.putInt("from", 3);
	              		gotoAction = new GOTO(mContext,
								ModeType.CLASS_NAME.ADDDIARY,
								ModeType.CLASS_NAME.GETPHOTO,
								ModeType.GOTO_TYPE.IN,
								args);
	              		gotoAction.go();
	              		break;
	              	case ADDBBS:
	              		args.putString("Dir", mDir);
	              		args.putInt("from", 4);
	              		gotoAction = new GOTO(mContext,
								ModeType.CLASS_NAME.ADDBBS,
								ModeType.CLASS_NAME.GETPHOTO,
								ModeType.GOTO_TYPE.IN,
								args);
	              		gotoAction.go();
	              		break;
	              	 case EDITDIARY:
	              		args.putString("Dir", mDir);
	              		args.putInt("from", 7);
	              		gotoAction = new GOTO(mContext,
	              				ModeType.CLASS_NAME.EDITDIARY,
	              				ModeType.CLASS_NAME.GETPHOTO,
	              				ModeType.GOTO_TYPE.IN,
	              				args);
	              		gotoAction.go();
	              		break;
	              	 case JOINHUODONG:
	              		args.putString("Dir", mDir);
	              		args.putInt("from", 6);
	              		gotoAction = new GOTO(mContext,
	  							ModeType.CLASS_NAME.JOINHUODONG,
	  							ModeType.CLASS_NAME.GETPHOTO,
	  							ModeType.GOTO_TYPE.IN,
	  							args);
	              		gotoAction.go();
	              		break;
	              	// Crop targets also get distinct from codes: SETTING 1, HOME 2 or 3,
	              	// MODIFYAPPBG 5; the app background crops at 4:3.
	              	case MODIFYAPPBG:
	              		args.putInt("from", 5);
	              		args.putString("Dir", mDir);
	              		args.putBoolean("scale", true);
	                    args.putInt("aspectX", 4);
	                    args.putInt("aspectY", 3);
	            		args.putString("image-path", mDir + "current.jpg");
	            		args.putString("Dir", mDir);	
	            		gotoAction = new GOTO(mContext,
	            				ModeType.CLASS_NAME.MODIFYAPPBG,
	    						ModeType.CLASS_NAME.CROPIMAGE,
	    						ModeType.GOTO_TYPE.IN,
	    						args);
	            		gotoAction.go();
	            		break; 
	              	// Any other class name ends here without navigation.
	              	default:
	                   break;
                }
            }       
            // A separate if rather than else; since the two codes differ, at most one branch runs.
            if (requestCode == GET_IMAGE_VIA_ALBUM) {
            	// The result Intent carries the full image path as source and a thumbnail path as
            	// thumb; only LISTMSG forwards the thumbnail.
            	String imgpath = data.getStringExtra("source");
            	String tumbpath = data.getStringExtra("thumb");
            	System.out.println( imgpath + "---");
            	// Without a source path nothing is forwarded, and the else branch shows the photo
            	// error toast instead.
            	if(imgpath != null)
            	{
            		switch (mClassName){
	              		case LISTMSG:
	              			args.putString("Dir", mDir);
		                    args.putInt("from", 1);
		                    // Album picks add File with the chosen path, which the camera branch
		                    // never sends to GETPHOTO targets.
		                    args.putString("File",imgpath);
		                    args.putString("thumbFile",tumbpath);
		                    gotoAction = new GOTO(mContext,
			        						ModeType.CLASS_NAME.LISTMSG,
			        						ModeType.CLASS_NAME.GETPHOTO,
			        						ModeType.GOTO_TYPE.IN,
			        						args);
			        			gotoAction.go();
		                    break;
		              	case LISTGALLERY:
		              		extraInfo.putInt("from", 2);
		              		extraInfo.putString("Dir", mDir);
		              		extraInfo.putString("File",imgpath);
		              		System.out.println("到这里来了----LISTGALLERY");
		              		gotoAction = new GOTO(mContext,ModeType.CLASS_NAME.LISTGALLERY,
	        						ModeType.CLASS_NAME.GETPHOTO,
	        						ModeType.GOTO_TYPE.IN,
	        						extraInfo);
		              		gotoAction.go();
		              		break;
	              		// Here SETTING crops the picked image at 1:1, while its camera case crops
	              		// mDir + current.jpg at 4:3.
	              		case SETTING:
	              			args.putInt("from", 1);
	              			args.putBoolean("scale", true);
		            		args.putInt("aspectX", 1);
		            		args.putInt("aspectY", 1);
		            		args.putString("image-path", imgpath);
		            		args.putString("Dir", mDir);	
		            		gotoAction = new GOTO(mContext,
		            				ModeType.CLASS_NAME.SETTING, 
		    						ModeType.CLASS_NAME.CROPIMAGE,
		    						ModeType.GOTO_TYPE.IN,
		    						args);
		            		gotoAction.go();
		            		break;
	              		case HOME:
	              			 // Same pop-type mapping as the camera HOME case; putting from before
	              			 // the other keys changes nothing in the resulting Bundle.
	              			 switch(popType){
	              		 		case CHANGE_USERHEAD:
	              		 			args.putInt("from", 3);
	              		 			break;
	              		 		case CHANGE_BLOGHEAD:
	              		 			args.putInt("from", 2);
	              		 			break;
	              		 		default:
	              		 			args.putInt("from", 2);
	              		 			 break;
	              		 	 }
	              			 args.putBoolean("scale", true);
	              			 args.putInt("aspectX", 1);
	              			 args.putInt("aspectY", 1);
	              			 // The crop screen gets the picked path itself as image-path, not the
	              			 // camera file in mDir.
	              			 args.putString("image-path", imgpath);
	              			 args.putString("Dir", mDir);	
	              			 gotoAction = new GOTO(mContext,
	              					 ModeType.CLASS_NAME.HOME, 
	              					 ModeType.CLASS_NAME.CROPIMAGE,
	              					 ModeType.GOTO_TYPE.IN,
	              					 args);
	              			 gotoAction.go();
	              			 break;
	              		
	              		case ADDDIARY:
	              			args.putString("Dir", mDir);
		              		args.putInt("from", 3);
		              		args.putString("File",imgpath);
		              		gotoAction = new GOTO(mContext,
									ModeType.CLASS_NAME.ADDDIARY,
									ModeType.CLASS_NAME.GETPHOTO,
									ModeType.GOTO_TYPE.IN,
									args);
		              		gotoAction.go();
		              		break;
	              		case ADDBBS:
	              			args.putString("Dir", mDir);
		              		args.putInt("from", 4);
		              		args.putString("File",imgpath);
		              		gotoAction = new GOTO(mContext,
									ModeType.CLASS_NAME.ADDBBS,
									ModeType.CLASS_NAME.GETPHOTO,
									ModeType.GOTO_TYPE.IN,
									args);
		              		gotoAction.go();
		              		break;
	              		case EDITDIARY:
	                 		args.putString("Dir", mDir);
	                 		args.putInt("from", 7);
	                 		args.putString("File",imgpath);
	                 		gotoAction = new GOTO(mContext,
	                 				ModeType.CLASS_NAME.EDITDIARY,
	                 				ModeType.CLASS_NAME.GETPHOTO,
	                 				ModeType.GOTO_TYPE.IN,
	                 				args);
	                 		gotoAction.go();
	                 		break;
	              		case JOINHUODONG:
	              			args.putString("Dir", mDir);
		              		args.putInt("from", 6);
		              		args.putString("File",imgpath);
		          			gotoAction = new GOTO(mContext,
		          					ModeType.CLASS_NAME.JOINHUODONG,
		  							ModeType.CLASS_NAME.GETPHOTO,
		  							ModeType.GOTO_TYPE.IN,
		  							args);
		          			gotoAction.go();
		          			break;
	              		case MODIFYAPPBG:
	              			args.putInt("from", 5);
	                  		args.putBoolean("scale", true);
	                  		args.putString("image-path", imgpath);
	                  		args.putInt("aspectX", 4);
	                        args.putInt("aspectY", 3);
	                  		args.putString("Dir", mDir);
	                		gotoAction = new GOTO(mContext,
	                				ModeType.CLASS_NAME.MODIFYAPPBG,
	        						ModeType.CLASS_NAME.CROPIMAGE,
	        						ModeType.GOTO_TYPE.IN,
	        						args);
	                		gotoAction.go();
	                		break; 
	                		
		              	default:
		                   break;
	                }
            	}
            	else
            	{
            		// Shown only when the album result carried no source extra.
            		notice = new ToastNotice(mContext, 17,ModeType.TOASTNOTICE_TYPE.PHOTO_CHOSE_ERROR);
     				notice.Show();	
            	}
            }
            
        }
	}	
}
