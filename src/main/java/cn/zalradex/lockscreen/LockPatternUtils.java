package cn.zalradex.lockscreen;

import android.content.Context;

import cn.zalradex.data.ModeType.SET_TYPE;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.md5.MD5Unti;

/**
 * Reads and writes the lock state kept in the user's settings: whether the app is locked
 * (LOCKING), whether a lock password was ever set (LOCK_PASSWORD_ISSET), and the password itself
 * (LOCK_PWD), which is stored only as its MD5.
 */
public class LockPatternUtils {
	private Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}

	public boolean isLocking() {
		return SettingKeyValue.loadSetting(mContext, SET_TYPE.LOCKING).getBoolean("isLocking");
	}

	public void setLocking(boolean locking) {
		SettingKeyValue.getInstance().saveSetting(mContext, SET_TYPE.LOCKING, Boolean.valueOf(locking));
	}

	public boolean isPasswordSet() {
		return SettingKeyValue.loadSetting(mContext, SET_TYPE.LOCK_PASSWORD_ISSET).getBoolean("passwordSetted");
	}

	public void savePassword(String password) {
		SettingKeyValue.saveSetting(mContext, SET_TYPE.LOCK_PWD, MD5Unti.MD5Util.MD5(password));
		SettingKeyValue.getInstance().saveSetting(mContext, SET_TYPE.LOCK_PASSWORD_ISSET, Boolean.TRUE);
	}

	public boolean checkPassword(String password) {
		String saved = SettingKeyValue.loadSetting(mContext, SET_TYPE.LOCK_PWD).getString("lockPwd");
		return saved.equals(MD5Unti.MD5Util.MD5(password));
	}
}
