// Billing stand-in for the Alipay payment screen (the Alipay SDK is not served on any reachable registry):
// it shows the order and always answers unpaid.
package cn.zalradex.daoju.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.JSession;

/**
 * 买油：显示订单（商品、账户），点“支付”后显示支付结果。没有支付服务，结果总是“未支付”，余额不变。
 */
public class PayDemoActivity extends Activity {

	private TextView payResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paydemo);
		JSession jsession = JSession.getInstance();
		((TextView) findViewById(R.id.pay_account)).setText(
				getString(R.string.pay_account, jsession.getSelfName()));
		payResult = (TextView) findViewById(R.id.pay_result);
		Button back = (Button) findViewById(R.id.titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button pay = (Button) findViewById(R.id.btn_pay);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payResult.setText(R.string.pay_unpaid);
			}
		});
	}
}
