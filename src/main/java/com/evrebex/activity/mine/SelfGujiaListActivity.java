/*
 * Shows a paged list of the user's valuation records fetched from a remote query, with
 * pull-to-refresh and load-more. onCreate wires the views and adapter, then requests page 1, or
 * closes with a toast when no network is available. Each request runs on a background thread that
 * posts the raw response to the handler, with what set to 0 for refresh or 1 for load-more. The
 * handler then replaces or appends rows in the shared dataList that backs the adapter. Tapping a
 * row opens a detail screen, or a payment screen for finished records that are not paid.
 */
package com.evrebex.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import autolistview.AutoListView;

import com.evrebex.R;
import com.evrebex.adapter.xnjc.XnjcAdapter;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.activity.xnjc.XNJCTypeActivity;
import com.evrebex.activity.xnjc.XNJC_RequirePayActivity;
import com.evrebex.upload.RecordQuery;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.wjj.XNJCMBData;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelfGujiaListActivity extends BaseActivity implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener
{
	/**
	 * 控件
	 */
	TextView titleText;

	AutoListView listView;

	/**
	 * 数据
	 */
	XnjcAdapter adapter;
	ArrayList<XNJCMBData> dataList;
	Bundle extras;
	String classId, cid;

	/**
	 * Page number of the latest request; it is reset to 1 on refresh and incremented before each
	 * load-more, both on the worker thread.
	 */
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		this.initViews();
		this.initData();
		if (!this.isNetworkAvailable())
		{
			this.showLongToast(this.getString(R.string.error_msg_reqnonetwork));
			this.finish();
		}
		else
		{
			this.loadData(0);
		}
	}

	@Override
	protected void initViews()
	{
		titleText = (TextView) this.findViewById(R.id.title_text);
		listView = (AutoListView) this.findViewById(R.id.lv);
	}

	@Override
	protected void initData()
	{
		classId = "" + ApiConfig.classId;
		cid = ApiConfig.deptCode;
		titleText.setText("我的估价");
		dataList = new ArrayList<XNJCMBData>();
		adapter = new XnjcAdapter(SelfGujiaListActivity.this, dataList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Uses the row id as an index into dataList, so it relies on the adapter's item
				// ids matching positions in that list.
				XNJCMBData data = dataList.get((int) id);
				extras = new Bundle();
				extras.putSerializable("XNJCMBData", data);
				extras.putString("CID", cid);
				extras.putString("ClassId", classId);
				// Finished detections need payment before the result can be viewed
				if ("检测完成".equals(data.getDStatus()))
				{
					// Only the exact string "Y" counts as paid; any other value, including null,
					// routes to the payment screen.
					if ("Y".equals(data.getPaid()))
					{
						navigateTo(XNJCTypeActivity.class, extras);
					}
					else
					{
						navigateTo(XNJC_RequirePayActivity.class, extras);
					}
				}
				else
				{
					navigateTo(XNJCTypeActivity.class, extras);
				}
			}
		});
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Response has the form "<status code>@#<body>"
			String[] result = msg.obj.toString().split("@#");
			if ("200".equals(result[0]))
			{
				try
				{
					ArrayList<XNJCMBData> pageData = RecordQuery.parseRecordList(result[1]);
					switch (msg.what)
					{
					case 0:
						listView.onRefreshComplete();
						// A refresh discards every row before adding the new first page, so the
						// list mirrors the latest page 1 rather than accumulating duplicates.
						dataList.clear();
						dataList.addAll(pageData);
						break;
					case 1:
						listView.onLoadComplete();
						dataList.addAll(pageData);
						break;
					default:
						break;
					}
					// Tells the list view how many rows this page returned; the failure branch
					// reports 0 the same way.
					listView.setResultSize(pageData.size());
					adapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					showShortToast(e.getLocalizedMessage());
				}
			}
			else
			{
				// A failed request leaves the current rows in place, ends the pull or load and
				// reports a result size of 0.
				if (msg.what == 0)
				{
					listView.onRefreshComplete();
				}
				else
				{
					listView.onLoadComplete();
				}
				listView.setResultSize(0);
				adapter.notifyDataSetChanged();
				try
				{
					// The error body is parsed as JSON and its Message field shown when present,
					// otherwise the raw body; a body that is not JSON shows the parse exception's
					// message instead.
					JSONObject err = new JSONObject(result[1]);
					if (err.has("Message"))
					{
						String msgErr = err.getString("Message");
						showShortToast(msgErr);
					}
					else
					{
						showShortToast(result[1]);
					}
				}
				catch (Exception e)
				{
					showShortToast(e.getLocalizedMessage());
				}
			}
		}
	};

	private void loadData(final int type)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = handler.obtainMessage();
				switch (type)
				{
				case 0:
					// A refresh always restarts from the first page, whatever page was reached by
					// earlier load-mores.
					pageIndex = 1;
					msg.obj = RecordQuery.queryAll(classId, cid, pageIndex, getAuthToken());
					msg.what = type;
					break;
				case 1:
					pageIndex++;
					msg.obj = RecordQuery.queryAll(classId, cid, pageIndex, getAuthToken());
					msg.what = type;
					break;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLoad()
	{
		this.loadData(1);
	}

	@Override
	public void onRefresh()
	{
		this.loadData(0);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Returning to this activity reloads page 1, so the list reflects any state changed while
		// another screen was in front.
		this.loadData(0);
	}
}
