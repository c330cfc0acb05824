/*
 * A plain holder with a getter and setter per field and no other logic. Each field stays null when
 * its key is missing from the reply.
 */
package cn.zalradex.daoju;

/**
 * 礼包（proppackagelist 的一项）：兑换一个礼包所需的油和存款。属性名小写，值为数字字符串。
 */
public class GiftPackage {
	private String id;
	private String name;
	private String oil;
	private String deposit;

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
}
