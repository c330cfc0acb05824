/*
 * Keeps one process-wide store of question lists for the WenWen, BBS, Baike and VIP tabs on top of
 * SerializableCache. save writes a list to the cache and copies it into both the shared shown list
 * and that tab's own list. setQList rebuilds the shown list for a tab, either reusing the tab's
 * list or reloading from the cache depending on whether the tag changed. getQList, size and the
 * getOldest methods then read the shown list, so save or setQList for the current tab should run
 * before them, since every tab shares that one shown list.
 */
package cn.zalradex.data;

import cn.zalradex.q.SerializableCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 提问列表 Lazy initialization
 * @description
 * 
 */
public class QKeyList implements Serializable {
	/**
	 * Static, so it is not part of the serialized form and is shared by every tab; it holds
	 * whichever tab save or setQList loaded last.
	 */
	public static List<QItem> qlistsTemp = new ArrayList<QItem>();
	/**
	 * These hold the last tag loaded per tab, and setQList compares against them to choose between
	 * a cache reload and reuse; BBS starts empty, so its first non-empty tag always reloads.
	 */
	public String currentWenWenTag = "wenwen_all";
	public String currentVIPTag = "promise";
	public String currentBBSTag = "";
	// BBS/WenWen/Baike/VIP 的4个存储集合
	public List<QItem> qlistsTemp_wenwen = new ArrayList<QItem>();
	public List<QItem> qlistsTemp_bbs = new ArrayList<QItem>();
	public List<QItem> qlistsTemp_baike = new ArrayList<QItem>();
	public List<QItem> qlistsTemp_vip = new ArrayList<QItem>();

	private QKeyList() {
	};

	public static QKeyList getInstance() {
		return KeyListHoler.INSTANCE;
	}

	/**
	 * INSTANCE is created when getInstance first touches this holder, and the JVM's class
	 * initialization makes that creation happen once.
	 */
	private static class KeyListHoler {
		static final QKeyList INSTANCE = new QKeyList();
	}

	/**
	 * On deserialization this returns the existing singleton, so the read-back copy is dropped in
	 * its favour.
	 */
	private Object readResolve() {
		return getInstance();
	}

	/******* 缓存集合 *********/
	public void save(String cname, String tag, List<QItem> qlists) {
		// Nothing is cached or shown when the tag or the list is null; a cname other than the four
		// tab names is cached but changes neither list.
		if (tag == null || qlists == null) return;
		SerializableCache.saveQCache(cname, tag, qlists);
		if (cname.equals("WenWen")) {
			// Copying through qlistsTemp rather than keeping the qlists reference means later
			// edits to the caller's list do not reach either stored list.
			qlistsTemp.clear();
			qlistsTemp.addAll(qlists);
			qlistsTemp_wenwen.clear();
			qlistsTemp_wenwen.addAll(qlistsTemp);
		}
		if (cname.equals("VIP")) {
			qlistsTemp.clear();
			qlistsTemp.addAll(qlists);
			qlistsTemp_vip.clear();
			qlistsTemp_vip.addAll(qlistsTemp);
		}
		if (cname.equals("BBS")) {
			qlistsTemp.clear();
			qlistsTemp.addAll(qlists);
			qlistsTemp_bbs.clear();
			qlistsTemp_bbs.addAll(qlistsTemp);
		}
		if (cname.equals("Baike")) {
			qlistsTemp.clear();
			qlistsTemp.addAll(qlists);
			qlistsTemp_baike.clear();
			qlistsTemp_baike.addAll(qlistsTemp);
		}
	}

	public List<QItem> get(String cname, String tag) {
		return SerializableCache.loadQCache(cname, tag);
	}

	public void clear() {
	}

	public int size() {
		return (qlistsTemp != null) ? qlistsTemp.size() : 0;
	}

	/**
	 * Returns the id of the last item in the shown list, or 0 when it is empty; which item is last
	 * depends on the order the cache and SortByReplyTime leave.
	 */
	public int getOldestQId() {
		int qid = 0;
		int size = qlistsTemp.size();
		if (size > 0) {
			qid = qlistsTemp.get(size - 1).getQId();
		}
		return qid;
	}

	public long getOldestQ_Time() {
		long ltime = 0;
		int size = qlistsTemp.size();
		if (size > 0) {
			ltime = qlistsTemp.get(size - 1).getLastTime();
		}
		return ltime;
	}

	/**
	 * Same rule for one tab's own list, so a tab pages from its own oldest item.
	 */
	public long getOldestQ_Time(String cname) {
		List<QItem> l = getQListTmep(cname);
		// Gives 0 both for an empty tab list and for a cname that getQListTmep does not know.
		return (l == null || l.isEmpty()) ? 0 : l.get(l.size() - 1).getLastTime();
	}

	/*******
	 * 根据Class_Name 获得专门的stack QItem集合
	 */
	public List<QItem> getQListTmep(String cname) {
		List<QItem> qlist = null;
		// A String switch throws NullPointerException for a null cname; any other unknown name
		// falls to default and returns null.
		switch (cname) {
		case "WenWen":
			qlist = qlistsTemp_wenwen;
			break;
		case "BBS":
			qlist = qlistsTemp_bbs;
			break;
		case "Baike":
			qlist = qlistsTemp_baike;
			break;
		case "VIP":
			qlist = qlistsTemp_vip;
			break;

		default:
			break;
		}
		return qlist;
	}

	/*******
	 * 设置QItem list
	 */
	public void setQList(String cname, String ctag) {
		// Cleared up front, so a cache miss below leaves the shown list empty, and on a changed tag
		// the tab's own list too.
		qlistsTemp.clear();

		if (cname.equals("VIP")) {
			// Example: currentVIPTag starts as promise, so setQList(VIP, hot) reloads from the
			// cache after clearing the VIP list, meaning a cache miss leaves both lists empty, and
			// then records hot as current.
			if (!currentVIPTag.equals(ctag)) {
				List<QItem> qlists = get(cname, ctag);
				qlistsTemp_vip.clear();
				if (qlists != null) {
					qlistsTemp_vip.addAll(qlists);
					qlistsTemp.addAll(qlists);
				}
			} else {// 当前是vip tab 相同tag的更新
				// With the same tag the tab's list is reused when it has items, and the cache is
				// read only to refill an empty one.
				if (qlistsTemp_vip != null && qlistsTemp_vip.size() > 0) {
					qlistsTemp.addAll(qlistsTemp_vip);
				} else {
					List<QItem> qlists = get(cname, ctag);
					if (qlists != null) {
						qlistsTemp_vip.clear();
						qlistsTemp_vip.addAll(qlists);
						qlistsTemp.addAll(qlists);
					}
				}
			}
			currentVIPTag = ctag;
		} else if (cname.equals("WenWen")) {
			if (!currentWenWenTag.equals(ctag)) {// 与上次的tag不同
				List<QItem> qlists = get(cname, ctag);
				qlistsTemp_wenwen.clear();
				if (qlists != null) {
					qlistsTemp_wenwen.addAll(qlists);
					qlistsTemp.addAll(qlists);
				}
			} else {// 当前是wenwen tab 相同tag的更新
				if (qlistsTemp_wenwen != null && qlistsTemp_wenwen.size() > 0) {
					qlistsTemp.addAll(qlistsTemp_wenwen);
				} else {
					List<QItem> qlists = get(cname, ctag);
					if (qlists != null) {
						qlistsTemp_wenwen.clear();
						qlistsTemp_wenwen.addAll(qlists);
						qlistsTemp.addAll(qlists);
					}
				}
			}
			currentWenWenTag = ctag;
		} else if (cname.equals("BBS")) {
			if (!currentBBSTag.equals(ctag)) {// 与上次的tag不同
				List<QItem> qlists = get(cname, ctag);
				qlistsTemp_bbs.clear();
				if (qlists != null) {
					qlistsTemp_bbs.addAll(qlists);
					qlistsTemp.addAll(qlists);
				}
			} else {// 当前是bbs tab 相同tag的更新
				if (qlistsTemp_bbs != null && qlistsTemp_bbs.size() > 0) {
					qlistsTemp.addAll(qlistsTemp_bbs);
				} else {
					List<QItem> qlists = get(cname, ctag);
					if (qlists != null) {
						qlistsTemp_bbs.clear();
						qlistsTemp_bbs.addAll(qlists);
						qlistsTemp.addAll(qlists);
					}
				}
			}
			currentBBSTag = ctag;
		} else if (cname.equals("Baike")) {
			// Baike ignores ctag: it reuses its list whenever it is non-empty and never clears it,
			// so a different tag still shows the earlier items.
			if (qlistsTemp_baike != null && qlistsTemp_baike.size() > 0) {
				qlistsTemp.addAll(qlistsTemp_baike);
			} else {
				List<QItem> qlists = get(cname, ctag);
				if (qlists != null) {
					qlistsTemp_baike.addAll(qlists);
					qlistsTemp.addAll(qlists);
				}
			}
		}
	}

	/*******
	 * 获得最近的提问/问题列表 QItem集合
	 */
	public List<QItem> getQList() {
		return qlistsTemp;
	}

	public void addItem(QItem qi) {
		// The new item goes into the shown list only, and the whole list is re-sorted on every
		// add.
		if (qlistsTemp != null) {
			qlistsTemp.add(qi);
		} else {
			qlistsTemp = new ArrayList<QItem>();
			qlistsTemp.add(qi);
		}

		Collections.sort(qlistsTemp, new SortByReplyTime());
	}

	public void addItem(QItem qi, String cname, String tag) {
		// Each get call reads SerializableCache again; when it returns a list the item is added
		// and sorted there, otherwise the item falls back to the shown list.
		if (get(cname, tag) != null) {
			get(cname, tag).add(qi);
			Collections.sort(get(cname, tag), new SortByReplyTime());
		} else {
			if (qlistsTemp != null) {
				qlistsTemp.add(qi);
			} else {
				qlistsTemp = new ArrayList<QItem>();
				qlistsTemp.add(qi);
			}
			Collections.sort(qlistsTemp, new SortByReplyTime());
		}
	}

}
