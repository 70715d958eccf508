/*
 * Grid adapter for Phone items: it passes the custom_phoneke_item layout and its four phone_ view
 * ids to CatalogGridAdapter and maps picture URL, style name, money and category name onto the
 * cell.
 */
package com.beltedex.custom.adapter;

import android.content.Context;

import com.beltedex.custom.R;
import com.beltedex.custom.entity.Phone;

import java.util.ArrayList;

/**
 * 手机壳模板网格
 */
public class PhoneAdapter extends CatalogGridAdapter<Phone> {

	public PhoneAdapter(Context context, ArrayList<Phone> data) {
		// The layout must hold these ids on a SmartImageView and three TextViews, matching the
		// casts in the base class.
		super(context, data, R.layout.custom_phoneke_item, R.id.phone_ItemImage, R.id.phone_ItemText,
				R.id.phone_Itemmoney, R.id.phone_Itemcategory);
	}

	@Override
	protected String getImageUrl(Phone item) { return item.getPictureUrl(); }

	@Override
	protected String getTitle(Phone item) { return item.getStylename(); }

	@Override
	protected String getMoney(Phone item) { return item.getMoney(); }

	@Override
	protected String getCategory(Phone item) { return item.getCategory_name(); }
}
