/*
 * Builds and shows one JDialog whose look depends on a DIALOG_TYPE plus either an OPTION_TYPE
 * (waiting, refreshing, success and error notices) or a CLASS_NAME naming the calling screen
 * (photo source choice). A constructor stores a Context or a Fragment. show() builds the dialog in
 * a first switch, wires the back button of notice dialogs in a second switch, then displays it,
 * and dismiss() closes whatever show() built. The photo dialog starts the camera with request code
 * 100 or a picker with request code 99, so results return to the caller's onActivityResult. For
 * the gallery picker, call setAlbum_id and setPhoto_count before show().
 */
package cn.zalradex.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.zalradex.Home;
import cn.zalradex.HomeContentFragment;
import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.SettingFragment;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.DIALOG_VIEW;
import cn.zalradex.data.ModeType.OPTION_TYPE;
import cn.zalradex.diary.AddDiary;
import cn.zalradex.image.ListGallery;
import cn.zalradex.image.pick.LocalAlbum;
import cn.zalradex.image.pick.SelectPhotoActivity;
import cn.zalradex.q.AddBBS;
import cn.zalradex.q.JoinHuodong;
import cn.zalradex.setting.ModifyAppBg;

import java.io.File;

public class ShowDialog {
	private static final String TAG = "ShowDialog"; 
	/**
	 * Each constructor fills only one of mContext and mFragment and leaves the other null; the
	 * photo branch checks both to decide which one starts activities.
	 */
	private Context mContext = null;
	private Fragment mFragment = null;
	/**
	 * CN is read only in the TAKE_PHOTO branch and oType only in the other branches, so pick the
	 * constructor that stores the value the chosen dialog type reads.
	 */
	private DIALOG_TYPE dType;
	private CLASS_NAME CN;
	private OPTION_TYPE oType;
	private boolean Success = false;
	/**
	 * Stays null when show() meets a type and option pair with no case, which the final null check
	 * in show() allows for.
	 */
	private JDialog dialog;
	/**
	 * Passed on to SelectPhotoActivity only when the album button is pressed from a ListGallery
	 * context.
	 */
	private int album_id = 0;
	private int photo_count;
	public ShowDialog(Context ctx, DIALOG_TYPE dtype, CLASS_NAME cn) {
		this.mContext = ctx;
		this.dType = dtype;
		this.CN = cn;
	}
	public ShowDialog(Context ctx, DIALOG_TYPE dtype, OPTION_TYPE otype) {
		this.mContext = ctx;
		this.dType = dtype;
		this.oType = otype;

	}

	public ShowDialog(Context ctx, DIALOG_TYPE dtype, Boolean Success, CLASS_NAME cn) {
		this.mContext = ctx;
		this.dType = dtype;
		this.Success = Success;
		this.CN = cn;

	}

	/**
	 * The only constructor without a Context; the non-photo branches of show() read their strings
	 * through mContext, so this one is read only by the photo branch.
	 */
	public ShowDialog(Fragment fragment, DIALOG_TYPE dtype, CLASS_NAME cn) {
		this.mFragment = fragment;
		this.dType = dtype;
		this.CN = cn;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}
	
	public int getPhoto_count() {
		return photo_count;
	}
	public void setPhoto_count(int photo_count) {
		this.photo_count = photo_count;
	}
	public DIALOG_TYPE getType() {
		return this.dType;
	}
	
	public void show() {
		String content = "";
		switch (dType) {
		// Waiting dialogs put the in-progress text in the content slot with an empty title, and
		// several delete options share the same string.
		case WAIT_BIG_CIRCLE_TEXT:
			switch (oType) {
			case DEL_MSG:
				content = mContext.getString(R.string.del_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case SEND_CHECKSMS:
				content = mContext.getString(R.string.send_checksms);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case DEL_DIARY:
				content = mContext.getString(R.string.del_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case DEL_NOTE:
				content = mContext.getString(R.string.del_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case DEL_PHOTO:
				content = mContext.getString(R.string.del_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case DEL_ALBUM:
				content = mContext.getString(R.string.del_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case SEND_MSG:
				content = mContext.getString(R.string.sendmsg_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case SEND_STATUS:
				content = mContext.getString(R.string.sendstatus_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case SEND_COMMENT:
				content = mContext.getString(R.string.sendcomment_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			case SEND_AGREE:
				content = mContext.getString(R.string.sendagree_ing);
				dialog = new JDialog(mContext, "", content, 0, dType);
				break;
			default:
				break;
			}
			break;
		// Picks the folder for the camera image from the calling screen: getDir(2) for diary,
		// forum post, app background and gallery screens, getDir(4) for the home and setting
		// screens.
		case TAKE_PHOTO:
			
			String dir = null;
			switch (CN) {
			case ADDDIARY:
				dir = JSession.getInstance().getDir(2);
				break;
			case EDITDIARY:
				dir = JSession.getInstance().getDir(2);
				break;
			case ADDBBS:
				dir = JSession.getInstance().getDir(2);
				break;
			case SETTING:
				dir = JSession.getInstance().getDir(4);
				break;
			case HOME:
				dir = JSession.getInstance().getDir(4);
				break;
			case HOME_FRAGMENT:
				dir = JSession.getInstance().getDir(4);
				break;
			case MODIFYAPPBG:
				dir = JSession.getInstance().getDir(2);
				break;
			case LISTGALLERY:
				dir = JSession.getInstance().getDir(2);
				break;
			default:
				break;
			}
			
			// Copied into a final local so the anonymous click listener below can read it.
			final String Dir = dir;
			if (mContext != null)
				dialog = new JDialog(mContext, "", "", 1, DIALOG_TYPE.TAKE_PHOTO);
			if (mFragment != null)
				dialog = new JDialog(mFragment.getActivity(), "", "", 1, DIALOG_TYPE.TAKE_PHOTO);
			dialog.show();
			dialog.getButton(DIALOG_BUTTON_TYPE.BTNFROM_CAMERA).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					try {
						// The camera app writes the picture to Dir followed directly by
						// current.jpg, so the folder string needs a trailing separator;
						// orientation 0 is passed as an extra as well.
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						File f = new File(Dir + "current.jpg");
						Uri u = Uri.fromFile(f);
						intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						// A Context caller is cast to Activity, so it must be one; request code
						// 100 marks a camera result in that activity or fragment.
						if (mContext != null)
							((Activity)mContext).startActivityForResult(intent, 100);
						if (mFragment != null)
							mFragment.startActivityForResult(intent, 100);
					}
					catch (ActivityNotFoundException ex) {
						// Reached when no app handles the capture intent; the toast uses the
						// dialog's own context, which exists for both kinds of caller.
						Toast.makeText(dialog.getContext(), dialog.getContext().getString(R.string.photo_savefail), Toast.LENGTH_LONG).show();
					}
				}
			});

			dialog.getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
					// Every screen that gets a folder above is in this list, so for those screens
					// the picker is told to return one image.
					if (CN == CLASS_NAME.HOME || CN == CLASS_NAME.HOME_FRAGMENT || 
							CN == CLASS_NAME.SETTING || CN == CLASS_NAME.MODIFYAPPBG ||
							CN == CLASS_NAME.ADDDIARY || CN == CLASS_NAME.EDITDIARY || CN == CLASS_NAME.LISTGALLERY ||
							CN == CLASS_NAME.ADDBBS )
						intent.putExtra("PickOneMode", true);
					else
						intent.putExtra("PickOneMode", false);
					// The picker screen depends on the runtime class of the Context: the listed
					// screens use LocalAlbum, while ListGallery uses SelectPhotoActivity with from
					// set to 2 plus the album id and photo count held by this object.
					if (mContext != null) {
						if (mContext instanceof Home_Fragment_Activity || mContext instanceof ModifyAppBg ||
								mContext instanceof AddBBS || mContext instanceof AddDiary ||
								mContext instanceof Home || mContext instanceof Setting || mContext instanceof JoinHuodong
								|| mContext instanceof cn.zalradex.diary.EditDiary)
							intent.setClass(mContext, LocalAlbum.class);
						else if (mContext instanceof ListGallery) {
							intent.putExtra("from", 2);
							intent.putExtra("album_id", album_id);
							intent.putExtra("photocount", photo_count);
							intent.setClass(mContext, SelectPhotoActivity.class);
						}
						((Activity)mContext).startActivityForResult(intent, 99);
						// Only a ListGallery caller finishes itself right after starting the
						// picker; the other screens stay open for request code 99.
						if (mContext instanceof ListGallery) {
							((ListGallery)mContext).finish();
						}
					}
					else if (mFragment != null) {
						// Fragment callers start the picker from the fragment, so the result comes
						// back to that fragment; only SettingFragment and HomeContentFragment get
						// LocalAlbum as the target.
						if (mFragment instanceof SettingFragment || mFragment instanceof HomeContentFragment)
							intent.setClass(mFragment.getActivity(), LocalAlbum.class);
						mFragment.startActivityForResult(intent, 99);
					}
				}
			});

			dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		// Refresh dialogs use the shorter JDialog constructor that takes just the text and the
		// type, and every refresh option shows the same refreshing string.
		case REFRESH_TOP:
			switch (oType) {
			case REFRESH_MSG:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			case REFRESH_DIARY:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			default:
				break;
			}
			break;
		case REFRESH_TOP_TABBAR:
			switch (oType) {
			case REFRESH_Q:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			case REFRESH_NOTE:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			case REFRESH_ALBUM:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			default:
				break;
			}
			break;
		case REFRESH_BOTTOM:
			switch (oType) {
			case REFRESH_MSG:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			default:
				break;
			}
			break;
		case REFRESH_BOTTOM_NOBAR:
			switch (oType) {
			case REFRESH_DIARY:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			case REFRESH_Q:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			case REFRESH_NOTE:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			case REFRESH_ALBUM:
				content = mContext.getString(R.string.refresh_ing);
				dialog = new JDialog(mContext, content, dType);
				break;
			default:
				break;
			}
			break;
		// Success notices carry their message as the title and leave the content empty; the second
		// switch below then hides the content view.
		case SUCCESS_NOTICE:
			// Declared inside the switch, title stays in scope for the ERROR_NOTICE case, which
			// only resets it.
			String title = "";
			switch (oType) {
			case DEL_MSG:
				title = mContext.getString(R.string.del_success_msg);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_DIARY:
				title = mContext.getString(R.string.del_success_diary);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_NOTE:
				title = mContext.getString(R.string.del_success_note);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_PHOTO:
				title = mContext.getString(R.string.del_success_photo);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_ALBUM:
				title = mContext.getString(R.string.del_success_album);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			default:
				break;
			}
			break;
		case ERROR_NOTICE:
			title = "";
			switch (oType) {
			case DEL_MSG:
				title = mContext.getString(R.string.del_failed_msg);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_DIARY:
				title = mContext.getString(R.string.del_failed_diary);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_NOTE:
				title = mContext.getString(R.string.del_failed_note);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_PHOTO:
				title = mContext.getString(R.string.del_failed_photo);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			case DEL_ALBUM:
				title = mContext.getString(R.string.del_failed_album);
				dialog = new JDialog(mContext, title, "", 0, dType);
				break;
			// The only notice with both a title and a content text, where the content gives the
			// reason the album could not be deleted.
			case DEL_ALBUM_HAVEPHOTO:
				title = mContext.getString(R.string.del_failed_album);
				content = mContext.getString(R.string.del_failed_album_havephoto);
				dialog = new JDialog(mContext, title, content, 0, dType);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		
		// Second pass over the same type: notice dialogs hide their content view, except the
		// album-has-photos error whose content holds the reason, and their back button closes
		// them.
		switch (dType) {
		case SUCCESS_NOTICE:
			hideView(dialog.getView(DIALOG_VIEW.CONTENT_VIEW));
			dialog.getButton(DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case ERROR_NOTICE:
			if (oType != OPTION_TYPE.DEL_ALBUM_HAVEPHOTO) {
				hideView(dialog.getView(DIALOG_VIEW.CONTENT_VIEW));
			}
			dialog.getButton(DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		if (dialog != null)
			dialog.show();
	}
	
	/**
	 * Does nothing when show() has not built a dialog.
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * GONE also removes the view's space from the layout.
	 */
	public void hideView(View v) {
		v.setVisibility(View.GONE);
	}
}
