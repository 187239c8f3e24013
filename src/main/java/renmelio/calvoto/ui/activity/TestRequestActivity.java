/*
 * Builds a test screen in code with seven buttons in a vertical LinearLayout. Each button has a
 * fixed id from 1 to 7, and this activity is the single click listener. onClick acts on the view
 * id. Ids 1, 3 and 4 add a random number string through AppPreferences, id 5 sets the reading
 * style to such a string, and ids 6 and 7 store "false". Id 2 starts a ClientDataRequest with
 * TestRequestListener. Each button writes straight to the stored preferences.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvoto.net.ClientDataRequest;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

import java.util.Random;

/**
 * 此Activity作测试方法使用
 */
public class TestRequestActivity extends Activity implements View.OnClickListener
{

	/**
	 * 生成0到99之间的随机数字符串来作为分享书籍ID
	 */
	private static String generateRandomShareId() {
		// A new Random is made on each call. nextInt(100) yields 0 to 99 inclusive, so repeated
		// ids are possible, e.g. 42 becomes "42".
		Random wheel = new Random();
		int shareid = wheel.nextInt(100);
		AppUtils.logObject("返回的分享书籍ID：" + String.valueOf(shareid));
		return String.valueOf(shareid);
	}

	@Override
	public void onClick(View v) {
		// The ids are the ones set in onCreate. The checks are separate ifs, but a view has one
		// id, so one action runs per click.
		if (v.getId() == 1) {
			AppPreferences.getInstance().addShareId(
					this, generateRandomShareId());
		}
		if (v.getId() == 2) {
			// Executed with a null argument array. The request gets its context from the
			// constructor.
			new ClientDataRequest(new TestRequestListener(this), this)
					.execute((Object[]) null);
		}
		if (v.getId() == 3) {
			AppPreferences.getInstance().addMsgId(
					this, generateRandomShareId());
		}
		if (v.getId() == 4) {
			AppPreferences.getInstance().addDownloadId(
					this, generateRandomShareId());
		}
		if (v.getId() == 5) {
			// Stores a random number string from 0 to 99 as the reading style.
			AppPreferences.getInstance().setReadingStyle(
					this, generateRandomShareId());
		}
		if (v.getId() == 6) {
			// String.valueOf(false) yields "false", so ids 6 and 7 store that text rather than a
			// boolean.
			AppPreferences.getInstance().setDownLoadCover(
					this, String.valueOf(false));
		}
		if (v.getId() == 7) {
			AppPreferences.getInstance().setContinueReading(
					this, String.valueOf(false));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btnAddShareId = new Button(this);
		btnAddShareId.setText("增加分享");
		// Each id here must match the one tested in onClick. Ids 1 to 7 are hard-coded in both
		// places.
		btnAddShareId.setId(1);

		Button btnClientData = new Button(this);
		btnClientData.setText("提交信息");
		btnClientData.setId(2);

		Button btnGetMsgId = new Button(this);
		btnGetMsgId.setText("阅读消息");
		btnGetMsgId.setId(3);

		Button btnDownLoad = new Button(this);
		btnDownLoad.setText("下载书籍");
		btnDownLoad.setId(4);

		Button btnChangeReadingStyle = new Button(this);
		btnChangeReadingStyle.setText("更改阅读方式");
		btnChangeReadingStyle.setId(5);

		Button btnDownLoadCover = new Button(this);
		btnDownLoadCover.setText("下载书的封面");
		btnDownLoadCover.setId(6);

		Button btnContinueReading = new Button(this);
		btnContinueReading.setText("是否追读");
		btnContinueReading.setId(7);

		btnAddShareId.setOnClickListener(this);
		btnClientData.setOnClickListener(this);
		btnGetMsgId.setOnClickListener(this);
		btnDownLoad.setOnClickListener(this);
		btnChangeReadingStyle.setOnClickListener(this);
		btnDownLoadCover.setOnClickListener(this);
		btnContinueReading.setOnClickListener(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The add order differs from the id order, so the screen lists the buttons as ids 1, 3, 4,
		// 2, 5, 6, 7.
		layout.addView(btnAddShareId);
		layout.addView(btnGetMsgId);
		layout.addView(btnDownLoad);
		layout.addView(btnClientData);
		layout.addView(btnChangeReadingStyle);
		layout.addView(btnDownLoadCover);
		layout.addView(btnContinueReading);
		// addContentView adds the layout to the window without replacing content. It fills the
		// width and wraps its height.
		addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
