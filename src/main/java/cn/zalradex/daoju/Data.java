/*
 * A plain holder with a getter and setter for each field and a toString. It has no logic, so each
 * list screen decides how to show each value.
 */
package cn.zalradex.daoju;

/**
 * 道具列表的一项（热门、排行、社区、我的四个列表共用）。fastjson 从转成小写的回复里读取，所以属性名全是
 * 小写；数值也按字符串保存，因为它们直接交给 TextView.setText。radioButtonChecked 只是界面上的选中状态。
 */
public class Data {
	/**
	 * Every field stays null until set, so a reply item that lacks a key hands null to whatever
	 * shows it.
	 */
	private String id;
	private String name;
	private String usecnt;
	private String buycnt;
	private String weekuse;
	private String monthuse;
	private String propid;
	private String propname;
	private String count;
	private String oil;
	private String deposit;
	private boolean radioButtonChecked = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsecnt() {
		return usecnt;
	}

	public void setUsecnt(String usecnt) {
		this.usecnt = usecnt;
	}

	public String getBuycnt() {
		return buycnt;
	}

	public void setBuycnt(String buycnt) {
		this.buycnt = buycnt;
	}

	public String getWeekuse() {
		return weekuse;
	}

	public void setWeekuse(String weekuse) {
		this.weekuse = weekuse;
	}

	public String getMonthuse() {
		return monthuse;
	}

	public void setMonthuse(String monthuse) {
		this.monthuse = monthuse;
	}

	public String getPropid() {
		return propid;
	}

	public void setPropid(String propid) {
		this.propid = propid;
	}

	public String getPropname() {
		return propname;
	}

	public void setPropname(String propname) {
		this.propname = propname;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public boolean isRadioButtonChecked() {
		return radioButtonChecked;
	}

	public void setRadioButtonChecked(boolean radioButtonChecked) {
		this.radioButtonChecked = radioButtonChecked;
	}

	@Override
	public String toString() {
		// Covers only the ids, names, count and prices; the use and buy counters are left out.
		return "Data [id=" + id + ", name=" + name + ", propid=" + propid + ", propname=" + propname
				+ ", count=" + count + ", oil=" + oil + ", deposit=" + deposit + "]";
	}
}
