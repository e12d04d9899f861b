/*
 * Builds a home screen of three product tiles and a picture carousel from home pictures that
 * HomeImgManager stores and refreshes. onActivityCreated finds the views in the activity, starts a
 * refresh request unless one has already succeeded, and then calls ini() to show whatever pictures
 * are stored. A pull-to-refresh also starts a request. The manager reports back through
 * onUpdateSucess or onUpdateFailed, and both post updateView, which hides the progress bar, ends
 * the pull-to-refresh and runs ini() again. Tapping a tile opens GoodsIntroduceActivity for the
 * picture entry whose name matches that tile.
 */
package com.galvetor.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galvetor.homeimg.HomeImgManager;
import com.galvetor.jfr.GoodsIntroduceActivity;
import com.galvetor.jfr.R;
import com.galvetor.json.HomePicJson;
import com.galvetor.user.UserAccount;
import com.galvetor.work.Works;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class HomePageFragment extends Fragment implements View.OnClickListener,
		HomeImgManager.UpdateHomepageInfoListener {
	/**
	 * Reports request results through this fragment's onUpdateSucess/onUpdateFailed, and holds the
	 * stored pictures that ini() reads.
	 */
	private HomeImgManager mImgManager = new HomeImgManager();
	private PullToRefreshScrollView mScrollView;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Created with the fragment, so it uses the looper of the thread that builds the fragment.
	 * updateView posts its view work here.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Filled by ini() only when the stored pictures load. onClick scans it to find the entry for
	 * the tapped tile.
	 */
	private HomePicJson.TypeJson listPics[];

	private IntroduceFragment mIntroduceFragment;
	private ImageView imv_calendar, imv_photoalbum, imv_photoframe;
	/** 是否初始化成功 */
	private boolean ini = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views are looked up through the activity, not the view returned by onCreateView.
		// This lookup works because onActivityCreated runs after that view has been attached.
		mScrollView = (PullToRefreshScrollView) getActivity()
				.findViewById(R.id.refreshscrollview);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 请求更新,此处有网络访问
				updateInfo();
			}
		});

		imv_calendar = (ImageView) getActivity().findViewById(
				R.id.imv_calendar);
		imv_photoalbum = (ImageView) getActivity().findViewById(
				R.id.imv_photoalbum);
		imv_photoframe = (ImageView) getActivity().findViewById(
				R.id.imv_photoframe);
		mIntroduceFragment = (IntroduceFragment) getActivity().findViewById(
				R.id.framelyout_circle);

		// 检测图片加载情况
		if (!ini) {// 如果没加载好
			// The flag becomes true only in onUpdateSucess. Until a request succeeds, every
			// onActivityCreated sends a new one. ini() below still shows the stored pictures at
			// once.
			updateInfo();
		}

		ini();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_homepage, container, false);
		return v;
	}

	/**
	 * Dropping the view references lets the views be collected while the fragment object lives on.
	 */
	public void onDestroy() {
		super.onDestroy();
		imv_calendar = null;
		imv_photoalbum = null;
		imv_photoframe = null;
		mIntroduceFragment = null;
		mScrollView = null;
	}

	private void updateInfo() {
		// This fragment is the listener, so the request ends in onUpdateSucess or onUpdateFailed.
		// The progress bar shown here stays visible until updateView hides it.
		mImgManager.updatePicInfo(this);
		getActivity().findViewById(R.id.progressBar1).setVisibility(
				View.VISIBLE);
	}

	private void ini() {
		// When the stored pictures can't be loaded, the three tiles and the carousel are hidden,
		// and no click listeners are set.
		boolean iniSucess = mImgManager.iniPic();
		if (!iniSucess) {
			// 如果初始化失败
			imv_calendar.setVisibility(View.GONE);
			imv_photoalbum.setVisibility(View.GONE);
			imv_photoframe.setVisibility(View.GONE);
			mIntroduceFragment.setVisibility(View.GONE);
		} else {
			listPics = mImgManager.getGoodsPic();
			imv_calendar.setOnClickListener(this);
			imv_photoalbum.setOnClickListener(this);
			imv_photoframe.setOnClickListener(this);
			imv_calendar.setVisibility(View.VISIBLE);
			imv_photoalbum.setVisibility(View.VISIBLE);
			imv_photoframe.setVisibility(View.VISIBLE);
			mIntroduceFragment.setVisibility(View.VISIBLE);
			// Lets the carousel view reload its own pictures on each rebuild.
			mIntroduceFragment.ini();
			if (listPics != null) {
				for (HomePicJson.TypeJson json : listPics) {
					// Each entry goes to the tile whose Works style name it matches, and entries
					// matching none are skipped. If two entries share a name, both loads target
					// the same view, and the later one is shown.
					if (json.name.equals(Works.style_calendar)) {
						// 日历
						ImageLoader.getInstance().displayImage(
								json.getPicUrl(getActivity()), imv_calendar,
								getSimpleOptions(R.drawable.ic_calendar_introduce));
					} else if (json.name.equals(Works.style_album)) {
						// 相册
						ImageLoader.getInstance().displayImage(
								json.getPicUrl(getActivity()), imv_photoalbum,
								getSimpleOptions(R.drawable.ic_photoalbum_introduce));
					} else if (json.name.equals(Works.style_photoframe)) {
						// 相框
						ImageLoader.getInstance().displayImage(
								json.getPicUrl(getActivity()), imv_photoframe,
								getSimpleOptions(R.drawable.ic_photo_frame_introduce));
					}
				}
			}
		}
	}

	private DisplayImageOptions getSimpleOptions(int drawable) {
		// The given drawable appears while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, downsampled by an integer factor, and decoded as RGB_565,
		// which takes 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
		return options;
	}

	@Override
	public void onClick(View v) {
		UserAccount userAccount = new UserAccount();
		Works work = new Works();
		HomePicJson.TypeJson goodsPic = null;
		// Only the last entry with a matching name is used. If none matches, the tap opens nothing.
		if (v == imv_calendar) {
			for (HomePicJson.TypeJson json : listPics) {
				if (json.name.equals(Works.style_calendar)) {
					goodsPic = json;
				}
			}
		} else if (v == imv_photoalbum) {
			for (HomePicJson.TypeJson json : listPics) {
				if (json.name.equals(Works.style_album)) {
					goodsPic = json;
				}
			}

		} else if (v == imv_photoframe) {
			for (HomePicJson.TypeJson json : listPics) {
				if (json.name.equals(Works.style_photoframe)) {
					goodsPic = json;
				}
			}
		}
		if (goodsPic == null)
			return;
		// The Works object carries the user id plus the entry's name, price and id. The activity
		// receives it with the entry's own URL.
		work.userid = userAccount.getUserId();
		work.productname = goodsPic.name;
		work.price = goodsPic.goods_price;
		work.product_id = goodsPic.id;
		Intent in = new Intent(getActivity(), GoodsIntroduceActivity.class);
		in.putExtra("work", work);
		in.putExtra("url", goodsPic.getUrl(getActivity()));
		getActivity().startActivity(in);
	}

	@Override
	public void onUpdateSucess() {
		// Only success sets the flag, so later onActivityCreated calls skip the automatic request.
		ini = true;
		updateView();
	}

	@Override
	public void onUpdateFailed() {
		// A failed request still hides the progress bar, ends the pull-to-refresh and rebuilds
		// from the stored pictures.
		updateView();
	}

	private void updateView() {
		// The manager may call back on any thread, so the view work is posted to mHandler.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 如果fragment已添加
				if (isAdded()) {
					getActivity().findViewById(R.id.progressBar1)
							.setVisibility(View.GONE);
					mScrollView.onRefreshComplete();
					ini();// 重新初始化
				}
			}
		});
	}
}
