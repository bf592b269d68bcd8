/*
 * Binds each network-check item to a list row showing a status icon, status text, title and
 * description; tapping a row expands or collapses detail lines for it. Expansion state lives in
 * expandMap, keyed by row position. A tap flips the entry for that position and calls
 * notifyDataSetChanged, so setViewData runs again and either rebuilds the detail layout from the
 * presenter's children or hides it. reset() forgets every expansion.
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
import com.xh.assist.netcheck.presenter.INetCheckPresenter;
import com.xh.xhcore.common.util.XHStringUtil;
import com.zaze.common.adapter.BaseListAdapter;
import com.zaze.common.util.ViewUtil;
import com.zaze.utils.ZOnClickHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NetCheckAdapter extends BaseListAdapter<NetCheckParent, NetCheckAdapter.NetCheckHeadHolder> {

	private INetCheckPresenter presenter;
	/**
	 * The key is the row position as a string, so expansion follows the position, not the item: if
	 * the list is reordered, whatever item lands at an open position shows expanded until reset()
	 * clears the map.
	 */
	private final Map<String, Boolean> expandMap = new HashMap<>();

	public NetCheckAdapter(Context context, Collection<NetCheckParent> collection, INetCheckPresenter presenter) {
		super(context, collection);
		this.presenter = presenter;
	}

	public void reset() {
		expandMap.clear();
	}

	/**
	 * Positions never tapped read as collapsed; without the containsKey guard, get would return
	 * null and unboxing it to boolean would throw.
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
	public void setViewData(NetCheckParent netCheckParent, NetCheckHeadHolder viewHolder, int position, View convertView, ViewGroup parent) {
		String key = position + "";
		// Title text, status text and the collapsed expand arrow all share this color; only the
		// ERROR branch changes it.
		int color = SUCCESS_COLOR ;
		// SUCCESS is normal and ERROR is error, shown in red. Any other value counts as still
		// checking.
		switch (netCheckParent.getStatus()) {
			case CheckStatus.SUCCESS:
				viewHolder.itemNetCheckStatusIv.setVisibility(View.VISIBLE);
				viewHolder.itemNetCheckStatusIv.setImageResource(R.mipmap.right);
				viewHolder.itemNetCheckStatusTv.setText("正常");
				break;
			case CheckStatus.ERROR:
				viewHolder.itemNetCheckStatusIv.setVisibility(View.VISIBLE);
				viewHolder.itemNetCheckStatusIv.setImageResource(R.mipmap.wrong);
				viewHolder.itemNetCheckStatusTv.setText("异常");
				color = ERROR_COLOR;
				break;
			default:
				// INVISIBLE keeps the icon's space in the layout while a check is running, unlike
				// GONE.
				viewHolder.itemNetCheckStatusIv.setVisibility(View.INVISIBLE);
				viewHolder.itemNetCheckStatusIv.setImageResource(R.mipmap.bg_detection);
				viewHolder.itemNetCheckStatusTv.setText("检测中...");
				break;
		}
		viewHolder.itemNetCheckTitleTv.setTextColor(color);
		viewHolder.itemNetCheckStatusTv.setTextColor(color);
		viewHolder.itemNetCheckTitleTv.setText(netCheckParent.getTitle());
		viewHolder.itemNetCheckDescriptionTv.setText(netCheckParent.getDescription());

		// 展开
		ZOnClickHelper.setOnClickListener(convertView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean expand = !isExpand(key);
				expandMap.put(key, expand);
				NetCheckAdapter.this.notifyDataSetChanged();
			}
		});

		// A recycled convertView still holds the detail children of the row it showed before, so
		// they are cleared before any rebuild.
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
				textView.setText(XHStringUtil.null2Length0(netCheckDetail.getDetail()));
				// Each detail line is indented by its level; for example, if dp_40 resolves to 120
				// px, a level-2 line gets 240 px of left padding, and the other paddings are kept.
				textView.setPadding(netCheckDetail.getLevel() * convertView.getResources().getDimensionPixelSize(R.dimen.dp_40),
						textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
				viewHolder.itemNetCheckDetailLayout.addView(child);
			}
			// Expanded rows show a grey up arrow, while collapsed rows show a down arrow in the
			// status color.
			viewHolder.itemNetCheckExpandTv.setTextColor(getColor(R.color.color_cccccc));
			viewHolder.itemNetCheckExpandTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);
			viewHolder.itemNetCheckDetailLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.itemNetCheckExpandTv.setTextColor(color);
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
		 * With a null view every field stays null; otherwise each child view is looked up once so
		 * later binds reuse it.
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
