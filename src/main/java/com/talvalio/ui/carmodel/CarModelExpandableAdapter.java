/*
 * Feeds an expandable list where each group is a brand type and its children are the car models
 * from the map at the same position in the brand-group list. Each map is read by the keys
 * "brandType" (a String) and "modelList" (a List of CarModel). The constructor and every
 * notifyDataSetChanged call run buildGroups. It sorts the given list by the pinyin of the brand
 * type, sorts each model list by model name, and rebuilds the group names. Because the sorting
 * happens in place, the caller's own list reference sees the new order too.
 */
package com.talvalio.ui.carmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;
import com.talvalio.R;
import com.talvalio.model.CarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 车型分组列表适配器
 */
public class CarModelExpandableAdapter extends BaseExpandableListAdapter {
	public static final String OTHER_BRAND_TYPE = "other";
	/**
	 * Held by reference, not copied; buildGroups reorders it and its inner model lists in place.
	 */
	private List<Map<String, Object>> brandGroups; // 品牌类型集合
	/**
	 * Display names, one per distinct brand type plus at most one "other" entry; rebuilt on each
	 * refresh.
	 */
	private List<String> groupNames; // 类别分组名称集合
	private Context context; // 上下文对象

	public CarModelExpandableAdapter(Context context, List<Map<String, Object>> brandGroups) {
		this.brandGroups = brandGroups;
		this.context = context;
		buildGroups();
	}

	/**
	 * Sorting runs before names are built, so the names come out in the sorted brand order.
	 */
	private void buildGroups() {
		// 重新对品牌进行排序
		Collections.sort(this.brandGroups, new BrandTypeComparator());
		// 重新对车型进行排序
		for (Map<String, Object> group : brandGroups) {
			@SuppressWarnings("unchecked")
			List<CarModel> modelList = (List<CarModel>) group.get("modelList");
			Collections.sort(modelList, new ModelComparator());
		}
		// 重新生成分类信息
		if (groupNames == null) {
			// Created lazily and then reused, so the group names keep one list object across
			// refreshes.
			groupNames = new ArrayList<String>();
		}
		groupNames.clear();
		for (Map<String, Object> group : brandGroups) {
			String brandType = (String) group.get("brandType");
			// Example: types "A", "", "B", "" give the names A, other, B. An empty or already
			// listed type only adds "other", and only if it is not yet present.
			if (!TextUtils.isEmpty(brandType) && !groupNames.contains(brandType)) {
				groupNames.add(brandType);
			} else {
				if (!groupNames.contains(OTHER_BRAND_TYPE))
					groupNames.add(OTHER_BRAND_TYPE);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return this.groupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are counted from the map at the same position in the sorted brand-group list.
		return ((List<CarModel>) (brandGroups.get(groupPosition).get("modelList"))).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupNames.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List<CarModel>) (brandGroups.get(groupPosition).get("modelList"))).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds reports false, so ids change whenever the data
		// is reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, and reused whenever the list passes a recycled view
			// back.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_carmodel_adapter_cartbrandtype, null);
		}

		TextView brandTypeNameTv = (TextView) convertView.findViewById(R.id.sectionTextView);
		brandTypeNameTv.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_carmodel_adapter_carmodel, null);
		}
		CarModel car = (CarModel) getChild(groupPosition, childPosition);

		TextView modelNameTv = (TextView) convertView.findViewById(R.id.tv_brand);
		ImageView modelLogoIv = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
		String imgSrc = car.getImgUrl();
		// Unlike the brand list, every model image goes through Glide, with the default car
		// drawable as placeholder and a 10% thumbnail first.
		Glide.with(context)
				.load(imgSrc)
				.placeholder(R.drawable.img_common_carmodel_other)
				.thumbnail(0.1F)
				.into(modelLogoIv);

		modelNameTv.setText(car.getModel());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	@Override
	public void notifyDataSetChanged() {
		// Regrouping must come before the base notify, so counts and names are current when the
		// list redraws.
		buildGroups();
		super.notifyDataSetChanged();
	}

	/**
	 * 对车品牌类别进行排序的比较工具类
	 * @ClassName: BrandTypeComparator
	 */
	@SuppressWarnings("rawtypes")
	class BrandTypeComparator implements Comparator {
		@SuppressWarnings("unchecked")
		@Override
		public int compare(Object o1, Object o2) {
			return compareBrandTypes((Map<String, Object>) o1, (Map<String, Object>) o2);
		}

		public int compareBrandTypes(Map<String, Object> map1, Map<String, Object> map2) {
			String brandType1 = (String) map1.get("brandType");
			String brandType2 = (String) map2.get("brandType");
			String dest1 = PinYin.toPinyin(brandType1);
			String dest2 = PinYin.toPinyin(brandType2);
			// Plain String compareTo on the converted pinyin text, so the order follows the
			// character codes of those strings.
			return dest1.compareTo(dest2);
		}

	}

	/**
	 * 对车型名称进行排序的比较工具类
	 * @ClassName: ModelComparator
	 */
	@SuppressWarnings("rawtypes")
	class ModelComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByModelName((CarModel) o1, (CarModel) o2);
		}

		public int compareByModelName(CarModel model1, CarModel model2) {
            // Case-sensitive ordering by character code, so for example "Z3" sorts before "a4"
            // because 'Z' is 90 and 'a' is 97.
            return model1.getModel().compareTo(model2.getModel());
        }
	}
}
