/*
 * Binds a list of VitalListVO items to vitals_list_row views, reusing inflated rows through a
 * DataHolder kept in each view's tag. Each row shows the item's content and measure, plus a
 * checkbox that is visible and checked only for new values. The graph icon appears only when graph
 * display is enabled and the schema key is not metabolicAge, sleepTime or wakeUpTime. Tapping the
 * icon shows a toast if no measure exists; otherwise it logs an analytics event and opens
 * GraphViewActivity for that vital.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentadex.nutrifi.GraphViewActivity;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.vo.VitalListVO;
import com.fentadex.pnataraj.R;

import java.util.ArrayList;

public class VitalsListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<VitalListVO> data;
	/**
	 * When false, every row hides the graph icon whatever its schema key.
	 */
	private boolean graphstatus;

	public VitalsListAdapter(Context context, ArrayList<VitalListVO> data,boolean graphstatus) {
		this.context = context;
		// The caller's list is kept by reference, so getData returns that same list.
		this.data = data;
		this.graphstatus=graphstatus;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public ArrayList<VitalListVO> getData() {
		return data;
	}

	@Override
	public VitalListVO getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return index;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class DataHolder {
		TextView vital_title,vital_details;
		CheckBox checkBoxVital;
		ImageView view_graph;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// This holder is replaced by the tagged one when a recycled view is passed in.
		DataHolder holder = new DataHolder();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false supplies layout params while leaving
			// attachment to the list.
			convertView = inflater.inflate(R.layout.vitals_list_row, parent,
					false);

			holder.vital_title = (TextView) convertView
					.findViewById(R.id.vital_name);
			holder.view_graph = (ImageView) convertView
					.findViewById(R.id.view_graph);
			holder.vital_details = (TextView) convertView
					.findViewById(R.id.vital_detail);
			holder.checkBoxVital = (CheckBox) convertView.findViewById(R.id.checkBoxVital);
			convertView.setTag(holder);
		} else {
			holder = (DataHolder) convertView.getTag();

		}
		final VitalListVO vital = getItem(index);

		holder.vital_title.setText(vital.getContent());
		holder.vital_details.setText(vital.getMeasure());
		// Each branch sets visibility explicitly because a recycled row keeps the state of the
		// item it last showed.
		if(graphstatus) {
			if(vital.shcema_key.equals("metabolicAge")) {
				holder.view_graph.setVisibility(View.GONE);
			}else if(vital.shcema_key.equals("sleepTime")) {
				holder.view_graph.setVisibility(View.GONE);
			}else if(vital.shcema_key.equals("wakeUpTime")) {
				holder.view_graph.setVisibility(View.GONE);
			}else{
				holder.view_graph.setVisibility(View.VISIBLE);
			}
		}else{
			holder.view_graph.setVisibility(View.GONE);
		}

		if (vital.isNewValue) {
			holder.checkBoxVital.setVisibility(View.VISIBLE);
			holder.checkBoxVital.setChecked(true);
		} else {
			// INVISIBLE keeps the checkbox's space so row text does not shift, and unchecking
			// clears any state left by recycling.
			holder.checkBoxVital.setVisibility(View.INVISIBLE);
			holder.checkBoxVital.setChecked(false);
		}
		// A fresh listener per bind replaces the old one, so a recycled row opens the graph for
		// its current vital.
		holder.view_graph.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vital.getMeasure()==null||TextUtils.isEmpty(vital.getMeasure())){
					AppUtil.showToast(context, "Please submit value");
					return;
				}
				BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.GRAPH_VIEW_CLICKED);
				// GraphViewActivity receives the schema key as "type" and the display name as
				// "type_name".
				context.startActivity(new Intent(context, GraphViewActivity.class)
						.putExtra("type", vital.getShcema_key())
						.putExtra("type_name", vital.getContent()));
			}
		});
		return convertView;
	}
}
