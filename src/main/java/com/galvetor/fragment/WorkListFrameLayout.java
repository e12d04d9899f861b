/*
 * A fragment that shows the user's goods as a paged pull-to-refresh list, lets them check items,
 * select all or delete one, and sends the checked items to the order screen. onResume sets page to
 * 1 and calls loadGoodsList, which shows the progress dialog and requests that page.
 * mGoodsListListener parses the reply, replaces or extends goodsList and sets loadover, and
 * updateView then ends the refresh, redraws the adapter and closes the dialog. page, loadover and
 * goodsList are shared by the pull, click, delete and response paths. iniView, run from
 * onActivityCreated, must finish before any response arrives, because the callbacks use lsv and
 * mAdapter.
 */
package com.galvetor.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvetor.AlertDialog.LProgressDialog;
import com.galvetor.adapter.MyWorksAdapter;
import com.galvetor.adapter.MyWorksAdapter.OnDataStatusChangeListener;
import com.galvetor.http.HttpClient;
import com.galvetor.http.HttpClient.HttpRequestListener;
import com.galvetor.jfr.R;
import com.galvetor.jfr.SumbitOrderActivity;
import com.galvetor.json.GoodsListJson;
import com.galvetor.json.GoodsListJson.GoodItem;
import com.galvetor.user.UserAccount;
import com.galvetor.work.WorkType;
import com.galvetor.work.Works;

import java.util.ArrayList;

public class WorkListFrameLayout extends Fragment implements OnClickListener,
		OnItemClickListener, OnDataStatusChangeListener
{
	private Handler mHandler = new Handler();
	/**
	 * The same list object is handed to the adapter, so changes here show after
	 * notifyDataSetChanged; it is cleared and refilled, never reassigned.
	 */
	private ArrayList<GoodItem> goodsList = new ArrayList<GoodItem>();
	/**
	 * One-based page sent to the server; a header pull resets it to 1, and a footer pull or a
	 * footer tap raises it by one.
	 */
	private int page = 1;
	/**
	 * True when the last reply held no items; a footer pull then only ends the refresh and sends
	 * no request.
	 */
	private boolean loadover = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, so the fragment's layout must already be attached,
		// which holds by onActivityCreated but not during onCreateView.
		iniView(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_mywork, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Views are dropped here, but async callbacks can still arrive; the list listener and
		// updateView guard with isAdded before touching them. updateView cannot close the progress
		// dialog any more, so it is closed here.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		lsv = null;
		mAdapter = null;
		mCheckBoxSelectAll = null;
		btn_buy = null;
		tv_footer = null;
	}

	public void iniView(Context context)
	{
		lsv = (PullToRefreshListView) getActivity().findViewById(R.id.lsv);
		lsv.setMode(Mode.BOTH);
		lsv.getRefreshableView().setDividerHeight(0);
		lsv.setOnItemClickListener(this);
		lsv.setMode(Mode.BOTH);
		lsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: a header pull sets page to 1 and reloads everything; a footer pull with
				// page 2 and loadover false asks for page 3.
				if (lsv.isHeaderShow())
				{
					page = 1;
				} else if (lsv.isFooterShow())
				{
					if (loadover)
					{
						updateView();
						return;
					}
					page++;
				}
				loadGoodsList();
			}
		});

		mCheckBoxSelectAll = (CheckBox) getActivity().findViewById(
				R.id.checkbox_selectall);
		mCheckBoxSelectAll.setOnClickListener(this);
		btn_buy = (Button) getActivity().findViewById(R.id.btn_buywork);
		btn_buy.setOnClickListener(this);

		tv_footer = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.view_lsv_footer, null);
		tv_footer.setOnClickListener(this);
		// The fragment is passed as the adapter's listener, so the adapter calls back into
		// onDeleteData and onSelectAll.
		mAdapter = new MyWorksAdapter(getActivity(), goodsList, this, lsv
				.getRefreshableView());
		lsv.setAdapter(mAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume reloads from the first page, which replaces the whole list.
		page = 1;
		loadGoodsList();
	}

	@Override
	public void onClick(View v)
	{
		if (v == tv_footer)
		{
			page++;
			loadGoodsList();
		} else if (v == btn_buy)
		{
			buyWork();
		} else if (mCheckBoxSelectAll == v)
		{
			// Copies the checkbox state onto every item, then redraws so each row's own checkbox
			// follows.
			for (GoodItem item : goodsList)
			{
				item.check = mCheckBoxSelectAll.isChecked();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private LProgressDialog mProgressDialog;

	protected void showProgressDialog()
	{
		// Posted through mHandler, like updateView, so the dialog is touched on the thread that
		// created the fragment, even when called from a network callback.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Created once and reused; the isShowing check keeps overlapping loads from
				// showing it twice.
				if (mProgressDialog == null)
				{
					mProgressDialog = new LProgressDialog(getActivity());
					mProgressDialog.setCancelable(false);
				}

				if (!mProgressDialog.isShowing())
					mProgressDialog.show();
			}
		});

	}

	protected void updateView()
	{

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The reply can arrive after onDestroy has set the views to null, so nothing is
				// touched unless the fragment is still attached.
				if (isAdded())
				{
					lsv.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				}
			}
		});

	}

	private PullToRefreshListView lsv;
	private MyWorksAdapter mAdapter;
	private CheckBox mCheckBoxSelectAll;
	private Button btn_buy;
	private TextView tv_footer;

	private void buyWork()
	{
		ArrayList<Works> workList = new ArrayList<Works>();
		WorkType workType = new WorkType();
		// Only checked items become Works, with the product name mapped from img_type by WorkType.
		for (GoodItem item : goodsList)
		{
			if (item.check)
			{
				Works wk = new Works();
				wk.productname = workType.getWorkType(item.img_type);
				wk.workname = item.name;
				wk.price = item.goods_price;
				wk.goods_id = item.id;
				wk.filepaths = item.getPicUrls();
				workList.add(wk);
			}
		}

		// With nothing checked, the order screen is not opened.
		if (workList.size() == 0)
			return;

		Intent intent = new Intent(getActivity(), SumbitOrderActivity.class);
		// The cast needs Works to implement Parcelable; the order screen reads the array under the
		// key "work".
		intent.putExtra("work", (Parcelable[]) workList.toArray(new Works[workList.size()]));
		getActivity().startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

	}

	private HttpRequestListener mDeleteListener = new HttpRequestListener()
	{
		@Override
		public void onReceiveHttpRequestResult(boolean sucess, String result)
		{
			// Whether the delete succeeded or not, the list reloads from page 1, so a removed item
			// drops out.
			page = 1;
			loadGoodsList();
		}
	};

	private void deleteGoods(int pos)
	{
		showProgressDialog();
		UserAccount account = new UserAccount();
		HttpClient client = new HttpClient();
		// pos is an index into goodsList, the list the adapter shows.
		GoodItem items = goodsList.get(pos);
		client.reqDeleteGoods(account.getUserId(), items.id, mDeleteListener);
	}

	private HttpRequestListener mGoodsListListener = new HttpRequestListener()
	{
		@Override
		public void onReceiveHttpRequestResult(boolean sucess, String result)
		{
			if (sucess)
			{
				Gson gson = new Gson();
				GoodsListJson goodsListJson = gson.fromJson(result,
						GoodsListJson.class);

				// A missing or empty list marks the end of the data.
				if (goodsListJson.list == null
						|| goodsListJson.list.length == 0)
					loadover = true;
				else
					loadover = false;

				// The footer labels go through lsv, so they are updated only while the fragment is
				// attached.
				if (isAdded())
					updateFooterView();

				if (page == 1)
				{
					goodsList.clear();
					if (goodsListJson.list != null)
					{
						for (GoodItem item : goodsListJson.list)
						{
							goodsList.add(item);
						}
					}

				} else if (goodsListJson.list != null)
				{
					// Later pages append only items whose id is not already present; for example,
					// with ids a and b loaded and a reply of b and c, only c is added.
					boolean exist = false;
					for (GoodItem item : goodsListJson.list)
					{
						for (int i = 0; i < goodsList.size(); i++)
						{
							exist = false;
							if (goodsList.get(i).id.equals(item.id))
							{
								exist = true;
								break;
							}
						}
						if (!exist)
						{
							goodsList.add(item);
						}
					}

				}
			}
			// A failed or empty page is not counted, so page stays the last page that loaded.
			if ((!sucess || loadover) && page > 1)
				page--;
			// Reached on both success and failure, so the refresh spinner and the dialog end
			// either way.
			updateView();
		}
	};

	public void loadGoodsList()
	{
		showProgressDialog();
		UserAccount account = new UserAccount();
		HttpClient client = new HttpClient();
		// The page goes to the server as a decimal string.
		client.reqGoodsList(account.getUserId(), "" + page, mGoodsListListener);
	}

	@Override
	public void onDeleteData(int pos)
	{
		deleteGoods(pos);
	}

	@Override
	public void onSelectAll(boolean selectall)
	{
		// The adapter reports whether every item is checked, keeping the select-all box in step
		// with the rows.
		mCheckBoxSelectAll.setChecked(selectall);
	}

	private void updateFooterView()
	{
		// Arguments false and true pick the footer loading layout only; at the end of data all
		// three of its labels show one fixed finished text, and otherwise they come from string
		// resources.
		if (loadover)
		{
			lsv.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载完毕");
			lsv.getLoadingLayoutProxy(false, true).setReleaseLabel("数据加载完毕");
			lsv.getLoadingLayoutProxy(false, true).setPullLabel("数据加载完毕");
		} else
		{
			lsv.getLoadingLayoutProxy(false, true)
					.setRefreshingLabel(
							getActivity().getString(
									R.string.pull_to_refresh_from_bottom_refreshing_label));
			lsv.getLoadingLayoutProxy(false, true)
					.setReleaseLabel(
							getActivity().getString(
									R.string.pull_to_refresh_from_bottom_release_label));
			lsv.getLoadingLayoutProxy(false, true)
					.setPullLabel(
							getActivity().getString(
									R.string.pull_to_loadmore_from_bottom_pull_label));
		}
	}
}
