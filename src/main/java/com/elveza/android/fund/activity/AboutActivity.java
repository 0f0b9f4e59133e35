/*
 * Shows the about screen, with a title bar and the installed version name. It also holds a
 * risk-notice template and a lookup from a server address to its display name, and routes back
 * presses through the application's shared back handling.
 */
package com.elveza.android.fund.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.stockquery.ChooseServer;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;

/**
 * 关于我们
 * 
 */
public class AboutActivity extends BaseActivity
{
	/**
	 * Formatted with four positional arguments (%1$s to %4$s) and contains HTML entities and line
	 * breaks, so it reads correctly only when rendered as HTML.
	 */
	private static final String DECLARE_TEXT = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;本着对用户负责的态度，%1$s在此郑重提醒您全面了解手机炒股业务可能存在的风险：<br/><br/>&nbsp;&nbsp;1.手机无线通信网、互联网并非绝对安全可靠的网络环境，可能会受到黑客攻击，病毒感染，出现服务器繁忙或故障，以及其他不可测因素导致的信息延迟、中断、错误等情况。<br/>"
		+ "&nbsp;&nbsp;2.%2$s是一款免费的炒股软件，使用过程中所产生的数据流量费由当地运营商收取。与%4$s无关。<br/>&nbsp;&nbsp;3.%3$s提供的所有信息仅作参考，不保证该信息全部或部分内容的准确性、真实性、完整性、有效性、及时性、原创性等。不对您构成任何投资建议，据此操作，风险自担。<br/>"
		+ "&nbsp;&nbsp;4.其他因投资者个人原因或不可抗力原因导致的风险。";
	private TextView upDateVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
	}

	/**
	 * @fun 获取服务器名称与地址
	 * @param url
	 * @return
	 */
	private String getServerInfo(String url)
	{
		// SERVER_NAMES is read with the same indices as SERVER_HOSTS, so both tables must share
		// one shape; the first exact match yields "name: url", and no match yields an empty
		// string.
		final int len = ChooseServer.SERVER_HOSTS.length;
		for (int i = 0; i < len; i++)
		{
			for (int j = 0; j < ChooseServer.SERVER_HOSTS[i].length; j++)
			{
				if (ChooseServer.SERVER_HOSTS[i][j].equals(url))
				{
					return ChooseServer.SERVER_NAMES[i][j] + ": " + url;
				}
			}
		}
		return "";
	}

	@Override
	protected void getIntentData()
	{

	}

	@Override
	public void initView()
	{
		GTitleBar mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "关于我们");
		upDateVersion = (TextView) findViewById(R.id.version);
		showAppInfo();
	}

	public void showAppInfo()
	{
		String version;
		try
		{
			version = getPackageManager().getPackageInfo(FundApp.getFundAppInstance().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			version = "V3.2.1";
			e.printStackTrace();
		}
		// Text is appended to whatever the version view already holds, so calling showAppInfo
		// again repeats the version.
		upDateVersion.append("V");
		upDateVersion.append(version);
	}

	@Override
	protected void setIntentData()
	{

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// While finishing, every key is reported as handled; menu and search are always swallowed,
		// and only the first back press (repeat count 0) goes to FundApp.GoBack.
		if (isFinishing())
		{
			return result;
		}
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
			result = true;
			break;

		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0)
			{
				FundApp.GoBack.goBack(this);
				result = true;
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}

			break;

		case KeyEvent.KEYCODE_SEARCH:
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
