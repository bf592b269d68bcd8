/*
 * Binds each network-check item to a list row showing a status icon, status text, title and
 * description; only rows whose status is ERROR can be tapped open to list their detail lines.
 * Expansion state lives in expandMap, keyed by the item's id. A tap on an ERROR row flips its
 * entry and calls notifyDataSetChanged, so the next setViewData either rebuilds the detail layout
 * from the presenter or hides it. reset() forgets every expansion.
 */
package com.xh.assist.netcheck.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.assist.R;
import com.xh.assist.bean.CheckStatus;
import com.xh.assist.bean.NetCheckParent;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.assist.netcheck.presenter.INetCheckSamplePresenter;
import com.xh.xhcore.common.util.XHStringUtil;
import com.zaze.common.adapter.BaseListAdapter;
import com.zaze.common.util.ViewUtil;
import com.zaze.utils.ZOnClickHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NetCheckSampleAdapter extends BaseListAdapter<NetCheckParent, NetCheckSampleAdapter.NetCheckHeadHolder> {

	private INetCheckSamplePresenter presenter;
	/**
	 * The key is the item id as a string, for example id 7 becomes "7", so an open row stays open
	 * for that item even if its position changes; items that share an id also share one state.
	 */
	private final Map<String, Boolean> expandMap = new HashMap<>();

	public NetCheckSampleAdapter(Context context, Collection<NetCheckParent> collection, INetCheckSamplePresenter presenter) {
		super(context, collection);
		this.presenter = presenter;
	}

	public void reset() {
		expandMap.clear();
	}

	/**
	 * Ids never tapped read as collapsed; without the containsKey guard, get would return null and
	 * unboxing it to boolean would throw.
	 */
	private boolean isExpand(String key) {
		if(expandMap.containsKey(key)){
			return expandMap.get(key);
		}
		return false;
	}

	/**
	 * These initializers run after the superclass constructor returns but before the constructor
	 * body, so presenter is still unset when getColor is called.
	 */
	private final int SUCCESS_COLOR = getColor(R.color.main_color) ;
	private final int ERROR_COLOR = getColor(R.color.color_ff0000);

	@Override
	public void setViewData(final NetCheckParent netCheckParent, NetCheckHeadHolder viewHolder, int position, View convertView, ViewGroup parent) {
		final String key = netCheckParent.getId() + "";
		int titleColor = SUCCESS_COLOR ;
		switch (netCheckParent.getStatus()) {
			case CheckStatus.SUCCESS:
				viewHolder.itemNetCheckStatusIv.setVisibility(View.VISIBLE);
				viewHolder.itemNetCheckStatusIv.setImageResource(R.mipmap.right);
				viewHolder.itemNetCheckStatusTv.setText("正常");

				// The expand arrow is visible only in the ERROR branch, matching the click rule
				// that only ERROR rows toggle.
				viewHolder.itemNetCheckExpandTv.setVisibility(View.INVISIBLE);
				break;
			case CheckStatus.ERROR:
				viewHolder.itemNetCheckStatusIv.setVisibility(View.VISIBLE);
				viewHolder.itemNetCheckStatusIv.setImageResource(R.mipmap.wrong);
				viewHolder.itemNetCheckStatusTv.setText("异常");
				titleColor = ERROR_COLOR;

				viewHolder.itemNetCheckExpandTv.setVisibility(View.VISIBLE);
				break;
			default:
				// A running check keeps its icon visible, showing the bg_detection image.
				viewHolder.itemNetCheckStatusIv.setVisibility(View.VISIBLE);
				viewHolder.itemNetCheckStatusIv.setImageResource(R.mipmap.bg_detection);
				viewHolder.itemNetCheckStatusTv.setText("检测中...");

				viewHolder.itemNetCheckExpandTv.setVisibility(View.INVISIBLE);
				break;
		}
		viewHolder.itemNetCheckTitleTv.setTextColor(titleColor);
		viewHolder.itemNetCheckStatusTv.setTextColor(titleColor);
		viewHolder.itemNetCheckTitleTv.setText(netCheckParent.getTitle());
		viewHolder.itemNetCheckDescriptionTv.setText(netCheckParent.getDescription());

		// 展开

		ZOnClickHelper.setOnClickListener(convertView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on SUCCESS or still-running rows return early, so only ERROR rows ever gain
				// an entry in expandMap.
				if (netCheckParent.getStatus() != CheckStatus.ERROR) {
					return;
				}
				boolean expand = !isExpand(key);
				expandMap.put(key, expand);
				NetCheckSampleAdapter.this.notifyDataSetChanged();
			}
		});

		// A recycled convertView still holds the detail children of its previous row, so they are
		// removed before rebuilding.
		viewHolder.itemNetCheckDetailLayout.removeAllViews();
		if (isExpand(key)) {
			for (NetCheckChild netCheckDetail : presenter.getCheckNetDetail(netCheckParent)) {
				View child = LayoutInflater.from(getContext()).inflate(R.layout.list_item_net_check_detail,
						viewHolder.itemNetCheckDetailLayout, false);
				TextView textView = ViewUtil.findView(child, R.id.item_net_check_detail_tv);
				if (netCheckDetail.getStatus() == CheckStatus.ERROR) {
					textView.setTextColor(Color.RED);
				} else {
					textView.setTextColor(Color.BLACK);
				}
				// Each line shows the child's description, not its detail, and gets no indent by
				// level.
				textView.setText(XHStringUtil.null2Length0(netCheckDetail.getDescription()));
				viewHolder.itemNetCheckDetailLayout.addView(child);
			}
			// Expanded rows show a grey up arrow, while collapsed rows use the title color and a
			// down arrow.
			viewHolder.itemNetCheckExpandTv.setTextColor(getColor(R.color.color_cccccc));
			viewHolder.itemNetCheckExpandTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);
			viewHolder.itemNetCheckDetailLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.itemNetCheckExpandTv.setTextColor(titleColor);
			viewHolder.itemNetCheckExpandTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
			viewHolder.itemNetCheckDetailLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public NetCheckHeadHolder createViewHolder(View itemView) {
		return new NetCheckHeadHolder(itemView);
	}

	@Override
	public int getViewLayoutId() {
		return R.layout.list_item_net_check;
	}

	public static class NetCheckHeadHolder {
		ImageView itemNetCheckStatusIv;
		TextView itemNetCheckStatusTv;
		TextView itemNetCheckExpandTv;
		TextView itemNetCheckTitleTv;
		TextView itemNetCheckDescriptionTv;
		LinearLayout itemNetCheckDetailLayout;

		/**
		 * With a null view every field stays null; otherwise each child view is looked up once for
		 * reuse on later binds.
		 */
		public NetCheckHeadHolder(View itemView) {
			if (itemView == null) {
				return;
			}
			itemNetCheckStatusIv = itemView.findViewById(R.id.item_net_check_status_iv);
			itemNetCheckStatusTv = itemView.findViewById(R.id.item_net_check_status_tv);
			itemNetCheckExpandTv = itemView.findViewById(R.id.item_net_check_expand_tv);
			itemNetCheckTitleTv = itemView.findViewById(R.id.item_net_check_title_tv);
			itemNetCheckDescriptionTv = itemView.findViewById(R.id.item_net_check_description_tv);
			itemNetCheckDetailLayout = itemView.findViewById(R.id.item_net_check_detail_layout);
		}

	}
}
