/*
 * Shows one tab of the coupon list inside a CouponLT host, keeping only the coupons whose status
 * matches this tab. The host's allDatas array is a coupon cache shared by every tab. A tab that is
 * both visible and has its view built filters that cache, or starts a coupon request through the
 * swipe-refresh listener if the cache is still null. The request's result is written back into the
 * cache and filtered the same way, so sibling tabs reuse it without fetching again.
 */
package com.jaldalio.lite.t.m3;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.CouponListAdapter;
import com.jaldalio.lite.t.sub.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Status to keep. When no "Type" argument was stored it stays 0, and 0 means every coupon is
	 * shown unfiltered.
	 */
	private int type;//优惠券类型，10-可用，20-失效，30-已使用
	public static final int COUPON_TYPE_AVAILABLE = 10;
	public static final int COUPON_TYPE_EXPIRED = 20;
	public static final int COUPON_TYPE_USED = 30;
	public String selectedProductId;
	public String category;

	/**
	 * Maps the pager position to a status: 0 gives 10, 1 gives 30 and 2 gives 20. Any other index
	 * stores no argument, so the tab ends up showing all coupons.
	 */
	public static CouponFragment newInstance(int index) {

		Bundle args = new Bundle();
		if (index == 0) {
			args.putInt("Type", COUPON_TYPE_AVAILABLE);
		} else if (index == 1) {
			args.putInt("Type", COUPON_TYPE_USED);
		} else if (index == 2) {
			args.putInt("Type", COUPON_TYPE_EXPIRED);
		}

		CouponFragment fragment = new CouponFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not a CouponLT. The fragment uses this reference for the
		// shared cache, network checks and toasts.
		parentT = (CouponLT)activity;
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			type = bundle.getInt("Type");
		}
	}

	private CouponLT parentT;
	

	
	private RecyclerView mRecyclerView;
	private CouponListAdapter couponListAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ImageView noDatasImg;
	private LinearLayout noDatasLayout;
	private SwipeRefreshLayout.OnRefreshListener refreshListener;
	/**
	 * True while a coupon request is in flight, so a second pull cannot start an overlapping
	 * request.
	 */
	private boolean taskRunning;

	private boolean isViewCreated; // 界面是否已创建完成
	private boolean isUIVisible; // 界面是否可见

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isUIVisible = true;
			lazyLoad();
		} else {
			isUIVisible = false;
		}
	}

	/**
	 * Loads only after both onViewCreated and setUserVisibleHint(true) have run, in either order.
	 * Because the flags are then reset, later visibility changes do not reload until the view is
	 * created again.
	 */
	private void lazyLoad() {
		if (isViewCreated && isUIVisible) {
			loadData();
			// 数据加载完毕,恢复标记,防止重复加载
			isViewCreated = false;
			isUIVisible = false;
		}
	}

	private void loadData() {
		// A null cache means no tab has fetched yet, so this tab fetches, and taskDone then fills
		// the cache.
		if (parentT.allDatas == null) {

			refreshData();
		}else{
			JSONArray myDatas = new JSONArray();
			if(type == 0)
				myDatas = parentT.allDatas;
			else for (int i = 0;i<parentT.allDatas.length();i++)
			{
				JSONObject od = parentT.allDatas.optJSONObject(i);
				int orderStatus = od.optInt("status");
				// For example, type 20 keeps only objects whose status is 20. Objects without a
				// status read as 0 and are dropped.
				if(orderStatus == type)
				{
					myDatas.put(od);
				}
			}
			couponListAdapter.refreshDatas(myDatas,type);
			showNoDataHint(couponListAdapter.getItemCount() == 0);
			mSwipeRefreshLayout.setRefreshing(false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_coupon_page,container,false);
		noDatasImg = (ImageView) fragView.findViewById(R.id.no_data_hint_img);
		noDatasLayout = (LinearLayout) fragView.findViewById(R.id.no_data_hint_layout);
		mRecyclerView = (RecyclerView) fragView.findViewById(R.id.rv_fragment_coupon);
		mSwipeRefreshLayout = (SwipeRefreshLayout)fragView.findViewById(R.id.srl_fragment_coupon);
		return fragView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showNoDataHint(false);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
		refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If a request is already running or the network is down, the spinner is simply
				// stopped.
				if (!taskRunning && parentT.isNetOk()) {
					taskRunning = true;
					executeWeb(0,null);
				} else {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		};
		mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
		mSwipeRefreshLayout.measure(0,0);
		// Starts the spinner before the first load; taskDone or loadData turn it off.
		mSwipeRefreshLayout.setRefreshing(true);
		initRecycleView();

		isViewCreated = true;
		lazyLoad();
	}



	/**
	 * Relies on refreshListener, which is assigned only in onViewCreated, so it must not be called
	 * before that.
	 */
	public void refreshData()  {
		refreshListener.onRefresh();
	}



	private void initRecycleView() {
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(parentT) );
		couponListAdapter = new CouponListAdapter(parentT);
		mRecyclerView.setAdapter(couponListAdapter);

	}


	private void showNoDataHint(boolean show) {

		// Loads the empty-state image from the copywriting URL on every call, even when hiding,
		// with no_coupon_image as the placeholder.
		parentT.displayGifWithPlaceholderGlide(parentT, noDatasImg, parentT.getCopywritingData()
				.optString("myCouponEmptyCouponImgUrl"), R.drawable.no_coupon_image);
		noDatasLayout.setVisibility(show ?  View.VISIBLE : View.GONE);
	}

	@Override
    public HttpResult doTask(int tid, Object... ps) throws Exception{
        // Task id 0 is the coupon list request started by the refresh listener.
        if(tid == 0){
            return HttpService.getCoupon();
        }
        return super.doTask(tid, ps);
    }

    @Override
    public void taskDone(int tid, HttpResult result){
		// Both are reset before the null check, so even a failed request stops the spinner and
		// lets the next pull start.
		taskRunning = false;
		mSwipeRefreshLayout.setRefreshing(false);

		if(result == null){
    	   // A null result returns here without calling super.taskDone, unlike the success and
    	   // error paths.
    	   parentT.toast("Sorry, the page you requested was not found!");
           return;
        }

		String payload;
        if(result.isSuccess()){
            if(tid == 0){
				payload = (String)result.payload;
				JSONArray datas = AppUtil.toJsonArray(payload);
				// Stored in the host so that sibling tabs' loadData can filter it without another
				// request.
				parentT.allDatas = datas;

				JSONArray myDatas = new JSONArray();
				if(type == 0)
					myDatas = datas;
				else for (int i = 0;i<datas.length();i++)
				{
					JSONObject od = datas.optJSONObject(i);
					int orderStatus = od.optInt("status");
					if(orderStatus == type)
					{
						myDatas.put(od);
					}
				}

				couponListAdapter.refreshDatas(myDatas,type);
				showNoDataHint(couponListAdapter.getItemCount() == 0);

            }
        }else{
			parentT.toast(result.returnMsg);
        }
        super.taskDone(tid, result);
    }

}
